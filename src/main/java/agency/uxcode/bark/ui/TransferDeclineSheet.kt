/*
 * Builds a full-screen sheet that asks for a reason before a transfer is declined, then hands the
 * trimmed reason to onDecline. Two remembered values drive it: reason holds the typed text, and
 * error holds a message shown under the field. The button stays blocked while the reason is blank.
 * A blocked press stores the message from onBlocked in error, and any edit clears it again.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

// The sheet for declining an offered transfer. The app asks for the reason
// before sending the decline; with no `fromName` the text falls back to
// generic "the sender" phrasing instead of a name.
@Composable
fun TransferDeclineSheet(
    amountKopecks: Long,
    fromName: String?,
    onDecline: (reason: String) -> Unit,
    onClose: () -> Unit,
) {
    var reason by remember { mutableStateOf("") }
    // A null error shows the help hint; a non-null one shows the error hint.
    var error by remember { mutableStateOf<String?>(null) }
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            Text(
                "Не принимаете передачу?",
                color = BarkColors.textStrong,
                style = BarkText.title,
            )
            // Both branches state the same outcome and differ only in whether the sender is named.
            Text(
                if (fromName != null) {
                    "${MoneyFormat.moneyWithSign(amountKopecks)} от $fromName останутся на нём. Он увидит вашу причину."
                } else {
                    "${MoneyFormat.moneyWithSign(amountKopecks)} останутся на передавшем. Он увидит вашу причину."
                },
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
            // Because every edit resets error, the field drops back to the help hint as soon as
            // the user types.
            BarkTextField(
                label = "Почему",
                value = reason,
                onValueChange = { reason = it; error = null },
                placeholder = "коротко, своими словами",
                hint = error?.let {
                    // Both hints carry the same example text, so only the hint's kind changes
                    // between them.
                    BarkFieldHint.Error(it, next = "Например: денег на руки не получал")
                }
                    ?: BarkFieldHint.Help("Например: денег на руки не получал"),
            )
            // The reason is trimmed only on send. A reason of "   " is blank and blocks the
            // button. A reason of " no cash " is sent as "no cash", so the value passed on is
            // never empty.
            BarkButton(
                text = "Отправить отказ",
                kind = BarkButtonKind.Danger,
                size = BarkButtonSize.Large,
                disabledReason = if (reason.isBlank()) {
                    "Напишите причину: без неё передавший не поймёт, что случилось."
                } else {
                    null
                },
                onBlocked = { error = it },
                onClick = { onDecline(reason.trim()) },
            )
            BarkLinkButton("Отмена", onClick = onClose)
        }
    }
}

/**
 * Shows the sheet in the light theme with a named sender.
 */
@Preview(showBackground = true, name = "TransferDeclineSheet — light")
@Composable
private fun TransferDeclinePreview() {
    BarkTheme(forceDark = false) {
        // The amount 30_000_00 equals 3,000,000 kopecks, which is 30,000.00 in whole units.
        TransferDeclineSheet(
            amountKopecks = 30_000_00,
            fromName = "Папа",
            onDecline = {},
            onClose = {},
        )
    }
}
