/*
 * Renders the ask-for-money screen as a stateless composable. AskMoneyScreen draws the back bar
 * and title, then uses isSent to pick either the request form or the confirmation block. Every
 * value and callback comes from the caller, so typing only calls onAmount or onPurpose, and the
 * fields change only when the caller passes a new amount or purpose. Form shows an optional error
 * alert, the amount field, the category row, the explanation field and the send button. Sent shows
 * the recorded amount and the delivery status.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.data.CategoryRow
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.MoneyInput
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkTextField
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkListRow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

/**
 * Экран «Попросить денег»: форма просьбы, а после отправки — подтверждение.
 *
 * Состояние хранится снаружи; сюда приходят уже готовые колбэки.
 */
@Composable
fun AskMoneyScreen(
    categories: List<CategoryRow>,
    chosen: CategoryRow?,
    amount: String,
    purpose: String,
    isSent: Boolean,
    попрошено: Long,
    вОчереди: Boolean?,
    problem: String?,
    onAmount: (String) -> Unit,
    onPurpose: (String) -> Unit,
    onChooseCategory: () -> Unit,
    onAsk: () -> Unit,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    Surface(Modifier.fillMaxSize(), color = BarkColors.bg) {
        // The column scrolls vertically, so the form and alerts stay reachable when the content is
        // taller than the screen.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
        ) {
            BarkBackBar(onBack = onBack)
            Text(
                "Попросить денег",
                color = BarkColors.textStrong,
                style = BarkText.title,
            )
            // The branches replace each other. After sending, the fields and the send button are
            // gone, and only the confirmation and its "Хорошо" button remain.
            if (isSent) {
                Sent(попрошено, вОчереди, onDone)
            } else {
                Form(
                    categories, chosen, amount, purpose, problem,
                    onAmount, onPurpose, onChooseCategory, onAsk,
                )
            }
        }
    }
}

@Composable
private fun Form(
    categories: List<CategoryRow>,
    chosen: CategoryRow?,
    amount: String,
    purpose: String,
    problem: String?,
    onAmount: (String) -> Unit,
    onPurpose: (String) -> Unit,
    onChooseCategory: () -> Unit,
    onAsk: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
        // Any non-null problem shows the error alert, even an empty string. Null hides it.
        if (problem != null) {
            BarkAlert(
                tone = Bark.Tone.Error,
                title = "Не получилось",
                body = problem,
            )
        }
        // If MoneyInput.эхо returns non-null for the current amount, that text is joined to the
        // lowercase hint with " · ". If it returns null, only the capitalised hint sentence
        // appears.
        BarkTextField(
            label = "Сколько", value = amount, onValueChange = onAmount,
            placeholder = "сумма",
            hint = BarkFieldHint.Help(
                (MoneyInput.эхо(amount)
                    ?.let { "$it · столько, сколько нужно на руки" })
                    ?: "Столько, сколько нужно на руки",
            ),
            keyboardType = KeyboardType.Decimal,
            autoFocus = true,
        )
        // The row shows chosen's title once a category is set, and categoryHint's text otherwise.
        // With an empty category list, onClick is null instead of onChooseCategory.
        BarkListRow(
            title = "На что",
            value = chosen?.title ?: categoryHint(categories),
            icon = BarkIcon.Cash,
            onClick = if (categories.isEmpty()) null else onChooseCategory,
        )
        BarkTextField(
            label = "Пояснение", value = purpose, onValueChange = onPurpose,
            placeholder = "по чему выдать",
            hint = BarkFieldHint.Help("Можно не писать: подставим, на что просите"),
        )
        // The form checks nothing before calling onAsk. An empty amount or a missing category
        // still reaches the caller.
        BarkButton(
            "Попросить",
            size = BarkButtonSize.Large,
            icon = BarkIcon.Send,
            onClick = onAsk,
        )
    }
}

/**
 * Empty list gives the "directory has not arrived yet" text, and any other list gives "выберите".
 * The result is used only while chosen is null.
 */
private fun categoryHint(categories: List<CategoryRow>): String =
    if (categories.isEmpty()) "справочник ещё не приехал" else "выберите"

@Composable
private fun Sent(попрошено: Long, вОчереди: Boolean?, onDone: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
        // The amount appears in the title only when попрошено is above zero. For example, 0 gives
        // the plain "Записал просьбу", while a positive value is formatted through
        // MoneyFormat.moneyWithSign.
        BarkAlert(
            tone = Bark.Tone.Success,
            title = if (попрошено > 0) "Записал просьбу на ${MoneyFormat.moneyWithSign(попрошено)}" else "Записал просьбу",
            body = "Выдающему придёт карточка с кнопками. Нажмёт «Выдать» — вы увидите новый остаток.",
        )
        // Статус доставки: неизвестен — без подсказки, иначе в очереди или ушла.
        when (вОчереди) {
            null -> {}
            true -> BarkInlineHint(
                text = "Связи пока нет. Просьба ждёт в очереди и уйдёт сама.",
            )
            false -> BarkInlineHint(
                text = "Просьба ушла.",
            )
        }
        // This is the confirmation view's only action. It hands control back through onDone and
        // changes no state here.
        BarkButton("Хорошо",
            kind = BarkButtonKind.Stroke, size = BarkButtonSize.Large, onClick = onDone)
    }
}

/**
 * The preview shows the unsent form with two categories, the first already chosen, and "1500"
 * typed. вОчереди and попрошено have no effect here because isSent is false.
 */
@Preview(name = "Попросить денег", backgroundColor = 0xFFFAF7F3)
@Composable
private fun AskMoneyPreview() {
    BarkTheme {
        val cats = listOf(
            CategoryRow("1", "🚌", "Транспорт и стоянка", false, false, 0),
            CategoryRow("2", "☕", "Кофе", false, false, 1),
        )
        AskMoneyScreen(
            categories = cats, chosen = cats[0],
            amount = "1500", purpose = "", isSent = false, попрошено = 0,
            вОчереди = false, problem = null,
            onAmount = {}, onPurpose = {}, onChooseCategory = {},
            onAsk = {}, onDone = {}, onBack = {},
        )
    }
}
