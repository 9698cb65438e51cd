/*
 * Renders a full-screen, scrollable confirmation for a photographed receipt, choosing between two
 * bodies. When duplicate info is supplied, DuplicateBody shows a warning with retake and dismiss
 * actions. Otherwise ConfirmBody shows the optional photo, the amount, a meta line, a category row
 * and the confirm, refine, retake and cancel buttons. Every action goes back to the caller through
 * callbacks, so the screen keeps no state of its own apart from its scroll position.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkListRow
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * A non-null duplicate takes priority: the title, amount, shot, sending flag and confirm, category
 * and refine callbacks are then ignored, and only onRetake and onCancel stay reachable.
 */
@Composable
fun ConfirmCard(
    title: String,
    amountKopecks: Long?,
    timeText: String?,
    categoryTitle: String?,
    onConfirm: () -> Unit,
    onRetake: () -> Unit,
    onCancel: () -> Unit,
    categoryNote: String? = null,
    amountHint: String? = null,
    duplicate: DuplicateInfo? = null,
    isSending: Boolean = false,
    onPickCategory: (() -> Unit)? = null,
    onRefineAmount: (() -> Unit)? = null,
    shot: ImageBitmap? = null,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls
        // with it, and the bottom buttons stay reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            horizontalAlignment = Alignment.Start,
        ) {
            if (duplicate != null) {
                DuplicateBody(duplicate, onRetake, onCancel)
            } else {
                ConfirmBody(shot, title, amountKopecks, timeText, categoryTitle,
                    categoryNote, amountHint, isSending, onConfirm, onPickCategory,
                    onRefineAmount, onRetake, onCancel)
            }
        }
    }
}

@Composable
private fun ConfirmBody(
    bitmap: ImageBitmap?, title: String, amountKopecks: Long?,
    timeText: String?, categoryTitle: String?, categoryNote: String?,
    amountHint: String?, isSending: Boolean,
    onConfirm: () -> Unit, onPickCategory: (() -> Unit)?,
    onRefineAmount: (() -> Unit)?, onRetake: () -> Unit, onCancel: () -> Unit,
) {
    // The photo is drawn only when a bitmap is passed, cropped to the fixed ВЫСОТА_ЧЕКА height.
    if (bitmap != null) {
        Image(bitmap, "Снимок чека",
            Modifier.fillMaxWidth().height(ВЫСОТА_ЧЕКА)
                .clip(RoundedCornerShape(Bark.Radius.compactCard)),
            contentScale = ContentScale.Crop)
    }
    // A null amount shows a placeholder saying the receipt goes without a sum, and the confirm
    // label below becomes "Да, без суммы" to match.
    val value = if (amountKopecks != null) BarkMoneyValue.Known(amountKopecks)
    else BarkMoneyValue.Unknown(
        "Сумму не прочитал. Отправлю без неё, впишете позже.")
    BarkMoney(value, scale = BarkMoneyScale.Confirm)
    // An empty title is dropped like a null one: "LENTA" with "14:32" gives "LENTA · 14:32", ""
    // with "14:32" gives "14:32", and "" with null gives "", which skips the caption.
    val meta = listOfNotNull(title.ifEmpty { null }, timeText).joinToString(" · ")
    if (meta.isNotEmpty()) Text(meta, style = BarkText.caption, color = BarkColors.textSub)
    if (amountHint != null) BarkInlineHint(amountHint)

    // The subtitle prefers categoryNote; without a note it reads "не выбрано" only when no
    // category is chosen, and is null otherwise.
    BarkListRow(
        title = categoryTitle ?: "На что расход",
        subtitle = categoryNote ?: if (categoryTitle == null) "не выбрано" else null,
        onClick = onPickCategory,
    )

    Text("Верно?",
        modifier = Modifier.padding(top = Bark.Space.x2),
        style = BarkText.title, color = BarkColors.textStrong)
    BarkButton(if (amountKopecks == null) "Да, без суммы" else "Да",
        size = BarkButtonSize.Confirm, loading = isSending, onClick = onConfirm)
    // The refine button exists only when the caller supplies a refine callback.
    if (onRefineAmount != null) {
        BarkButton("Уточнить сумму", kind = BarkButtonKind.Stroke, onClick = onRefineAmount)
    }
    BarkButton("Не то, снять другой чек", kind = BarkButtonKind.Stroke, onClick = onRetake)
    BarkButton("Отмена", kind = BarkButtonKind.Ghost, onClick = onCancel)
}

@Composable
private fun DuplicateBody(info: DuplicateInfo, onRetake: () -> Unit, onCancel: () -> Unit) {
    // With the third preview's data the text reads "Вы отчитались по нему 25.07 в 12:00: Бензин",
    // followed by ", " and the formatted 350000 kopecks; a null amount drops that whole suffix.
    BarkAlert(Bark.Tone.Warning, "Этот чек уже сдавали",
        "Вы отчитались по нему ${info.firstSeenText}: ${info.claimTitle}" +
            (info.amountKopecks?.let { ", ${MoneyFormat.moneyWithSign(it)}" } ?: ""))
    info.onShowOriginal?.let {
        BarkButton("Показать тот отчёт", size = BarkButtonSize.Large, onClick = it)
    }
    // The retake button is Primary only when there is no show-original action, and otherwise drops
    // to Stroke under the large show-original button.
    BarkButton("Это другой чек, снять заново",
        kind = if (info.onShowOriginal != null) BarkButtonKind.Stroke else BarkButtonKind.Primary,
        size = BarkButtonSize.Large, onClick = onRetake)
    BarkButton("Понятно", kind = BarkButtonKind.Ghost, onClick = onCancel)
}

// Высота фото чека на экране подтверждения.
private val ВЫСОТА_ЧЕКА = 140.dp

/**
 * The first two previews cover the normal body, with and without an amount hint.
 */
@Preview(showBackground = true, widthDp = 393, heightDp = 600)
@Composable
private fun ConfirmPreview() = BarkTheme {
    ConfirmCard("ЧЕРТИЛА МЯСО", 32040, "29 мая 14:32", "🥩 Мясо и рыба",
        {}, {}, {}, categoryNote = "по вашим чекам", amountHint = "проверьте сумму")
}

@Preview(showBackground = true, widthDp = 393, heightDp = 740)
@Composable
private fun ConfirmDebtPreview() = BarkTheme {
    ConfirmCard("ЧЕРТИЛА МЯСО", 32040, "29 мая 14:32", "💳 Погашение долга",
        {}, {}, {}, categoryNote = "вернуть долг")
}

@Preview(showBackground = true, widthDp = 393, heightDp = 600)
@Composable
private fun ConfirmDuplicatePreview() = BarkTheme {
    // Because duplicate is set, "LENTA" and 56450 are never shown; only the DuplicateInfo fields
    // reach the screen.
    ConfirmCard("LENTA", 56450, null, null, {}, {}, {}, duplicate = DuplicateInfo(
        "25.07 в 12:00", "Бензин", 350000L, onShowOriginal = {},
    ))
}
