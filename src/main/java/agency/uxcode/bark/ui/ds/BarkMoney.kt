/*
 * Displays an amount held in BarkMoneyValue in one of four text styles, with an optional reason
 * line beneath. суммаСловами turns the value into its display string, and BarkMoney adds colour
 * and the reason. A null value renders nothing.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.money.MoneyFormat
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Сумма в трёх состояниях [BarkMoneyValue]: известная — «1 240 ₽»; неизвестная — «—»; ноль по
 * правилу — «0 ₽». Под неизвестной суммой и нулём по правилу — причина, если [showReason].
 */
@Composable
fun BarkMoney(
    value: BarkMoneyValue? = null,
    modifier: Modifier = Modifier,
    scale: BarkMoneyScale = BarkMoneyScale.Row,
    showReason: Boolean = true,
    tone: Color? = null,
    alignment: Alignment.Horizontal = Alignment.Start,
) {
    val сумма = value ?: return
    // Scale picks only the text style; layout and colours are the same for every scale.
    val стиль = when (scale) {
        BarkMoneyScale.Hero -> BarkText.balance
        BarkMoneyScale.Confirm -> BarkText.amountHero
        BarkMoneyScale.Prominent -> BarkText.amount
        BarkMoneyScale.Row -> BarkText.value
    }
    Column(modifier = modifier, horizontalAlignment = alignment) {
        Text(
            суммаСловами(сумма),
            style = стиль,
            color = tone ?: if (сумма is BarkMoneyValue.Unknown) BarkColors.textSub else BarkColors.textStrong,
        )
        // Known has no reason; for Unknown and ZeroByRule a null reason also shows no line.
        val причина = when (сумма) {
            is BarkMoneyValue.Known -> null
            is BarkMoneyValue.Unknown -> сумма.reason
            is BarkMoneyValue.ZeroByRule -> сумма.reason
        }
        if (showReason && причина != null) Text(причина, style = BarkText.caption, color = BarkColors.textSub)
    }
}

/** Как сумма выглядит на экране. */
internal fun суммаСловами(value: BarkMoneyValue): String = when (value) {
    is BarkMoneyValue.Known -> MoneyFormat.moneyWithSign(value.kopecks)
    is BarkMoneyValue.Unknown -> "—"
    is BarkMoneyValue.ZeroByRule -> MoneyFormat.moneyWithSign(0)
}
