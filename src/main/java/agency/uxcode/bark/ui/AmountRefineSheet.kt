/*
 * Lets the user type a receipt amount and report it back through callbacks. Text typed into the
 * field lives in local state, and a hint under the field shows either the last parse error or the
 * current amount. The Done button parses the trimmed text into kopecks and sends it through
 * onDone. Empty input goes to onClose instead. The remove link sends null through onDone.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.MoneyInput
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkIcon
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

/**
 * Экран уточнения суммы по чеку.
 */
@Composable
fun AmountRefineSheet(
    current: Long?,
    /** null — сумму убрали. */
    onDone: (Long?) -> Unit,
    onClose: () -> Unit,
) {
    // The field always starts empty, even when current is set. The current amount appears only in
    // the hint, so the user types a fresh value rather than editing the old one.
    var amountText by remember { mutableStateOf("") }
    // Holds the parse error message; null means none. It is set only by the Done button and
    // cleared on every edit.
    var error by remember { mutableStateOf<String?>(null) }

    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            Text("Сумма по чеку", style = BarkText.title, color = BarkColors.textStrong)
            Text(
                "Столько же, сколько написано на бумажке",
                style = BarkText.caption, color = BarkColors.textSub,
            )

            // The cases are checked in order, so a pending error hides the current-amount help.
            // For example, with current = 290550 and no error, the hint shows the formatted
            // 290550.
            val hint: BarkFieldHint = when {
                error != null -> BarkFieldHint.Error(
                    error!!,
                    "Напишите цифрами, например 2 905,50",
                )
                current == null -> BarkFieldHint.Help(
                    "Не впишете — отчёт уйдёт без суммы, финотдел доспросит",
                )
                else -> BarkFieldHint.Help("Сейчас ${MoneyFormat.moneyWithSign(current)}")
            }

            // Any keystroke clears the error, so the hint falls back to the help text until Done
            // is pressed again.
            BarkTextField(
                label = "Сумма",
                value = amountText,
                onValueChange = {
                    amountText = it
                    error = null
                },
                placeholder = "например 2 905,50",
                hint = hint,
                keyboardType = KeyboardType.Decimal,
            )

            BarkButton(
                text = "Готово",
                size = BarkButtonSize.Large,
                icon = BarkIcon.Done,
                onClick = {
                    val text = amountText.trim()
                    if (text.isEmpty()) {
                        // Пусто — не ошибка, а отказ: закрываем без изменений.
                        onClose()
                    } else {
                        // Неразборчивую или неположительную сумму не принимаем.
                        val kopecks = MoneyInput.kopecks(text)
                        // A null result or a value of 0 or less keeps the sheet open and shows the
                        // error instead of calling onDone.
                        if (kopecks == null || kopecks <= 0L) {
                            error = "Не разобрал сумму"
                        } else {
                            // Only a positive kopeck count reaches onDone. Null is reserved for
                            // removal.
                            onDone(kopecks)
                        }
                    }
                },
            )

            // Убрать можно только уже указанную сумму.
            if (current != null) {
                // Passing null through onDone, not onClose, tells the caller to drop the stored
                // amount.
                BarkLinkButton("Убрать сумму", onClick = { onDone(null) })
            }
            BarkLinkButton("Отмена", onClick = onClose)
        }
    }
}

@Preview
@Composable
private fun RefineWithoutAmountPreview() {
    BarkTheme {
        AmountRefineSheet(
            current = null,
            onDone = {},
            onClose = {},
        )
    }
}

/**
 * Shows the case with an amount set, where the hint shows 290550 kopecks and the remove link
 * appears.
 */
@Preview
@Composable
private fun RefineWithAmountPreview() {
    BarkTheme {
        AmountRefineSheet(
            current = 290550L,
            onDone = {},
            onClose = {},
        )
    }
}
