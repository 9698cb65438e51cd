/*
 * Renders the form for handing money over to another person, or a success notice once the handover
 * is recorded. The caller owns every value: the handover state and the amount and basis strings
 * come in, and edits, picks and sends go back out through callbacks. The only state kept here is
 * whether the list of people is open. Each recomposition passes blockedReason's verdict on the
 * current state and amount to the send button, together with onBlocked and onSend.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.MoneyInput
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkListRow
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/**
 * The handover flow: pick a person, enter a sum and an optional basis,
 * record.
 */
@Composable
fun HandoverScreen(
    state: HandoverState,
    amount: String,
    basis: String,
    onAmount: (String) -> Unit,
    onBasis: (String) -> Unit,
    onPick: (HandoverState.Person) -> Unit,
    onSend: () -> Unit,
    onBlocked: (String) -> Unit,
) {
    // This is remembered only for this composition and is reset whenever the screen leaves
    // composition.
    var pickerOpen by remember { mutableStateOf(false) }
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
        ) {
            // While isSent holds, the whole form is replaced by the success alert. That includes
            // the send button, so no second send can start from this screen.
            if (state.isSent) {
                BarkAlert(
                    tone = Bark.Tone.Success,
                    title = "Передача записана",
                    body = "Отправлю, как появится связь. Пока сменщик не подтвердит, сумма идёт «в пути»: она видна вам обоим и остаётся на вас.",
                )
            } else {
                // The free-balance block appears only when freeKopecks is non-null. A null value
                // also turns off the over-balance check in blockedReason.
                state.freeKopecks?.let { free ->
                    Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
                        Text("Можно передать", style = BarkText.caption, color = BarkColors.textSub)
                        BarkMoney(BarkMoneyValue.Known(free), scale = BarkMoneyScale.Confirm)
                        Text(
                            text = "остаток за вычетом того, что уже в пути",
                            style = BarkText.caption,
                            color = BarkColors.textSub,
                        )
                    }
                }
                // The picker: tapping the row opens the list of people to hand over to.
                val chosen = state.chosen
                // Tapping this row only opens the list and never closes it. The list closes when a
                // person is picked. The title falls back to the prompt until the caller supplies
                // state.chosen.
                BarkListRow(
                    title = chosen?.name ?: "Кому",
                    subtitle = if (chosen == null) "выберите сменщика" else "принимает остаток",
                    onClick = { pickerOpen = true },
                )
                if (pickerOpen) {
                    // With an empty list, the empty state stays visible and the picker stays open,
                    // because no row exists that could close it.
                    if (state.people.isEmpty()) {
                        BarkEmptyState(
                            title = "Передавать некому",
                            body = "Список подотчётных лиц не приехал или в нём никого нет. Появится связь — откройте экран заново.",
                        )
                    } else {
                        // Each row reports its person upward and closes the list. The row above
                        // changes only after the caller feeds back a new state.chosen.
                        state.people.forEach { person ->
                            BarkListRow(
                                title = person.name,
                                subtitle = person.hint,
                                onClick = {
                                    onPick(person)
                                    pickerOpen = false
                                },
                            )
                        }
                    }
                }
                // The field just forwards raw text, and parsing happens in blockedReason. When
                // MoneyInput.эхо returns a non-null value for the text, that value is put in front
                // of the hint. Otherwise the hint is the plain sentence.
                BarkTextField(
                    label = "Сколько",
                    value = amount,
                    onValueChange = onAmount,
                    placeholder = "сумма",
                    hint = BarkFieldHint.Help(
                        MoneyInput.эхо(amount)
                            ?.let { "$it · столько, сколько отдаёте на руки" }
                            ?: "Столько, сколько отдаёте на руки",
                    ),
                    keyboardType = KeyboardType.Decimal,
                )
                // Optional.
                BarkTextField(
                    label = "Основание",
                    value = basis,
                    onValueChange = onBasis,
                    placeholder = "за что передаёте",
                    hint = BarkFieldHint.Help("Можно не писать"),
                )
                // A non-null problem from the last attempt is shown as a warning just above the
                // button.
                state.problem?.let { problem ->
                    BarkAlert(tone = Bark.Tone.Warning, title = "Не отправилось", body = problem)
                }
                // The spinner follows isSending. disabledReason is recomputed on every
                // recomposition, so it follows each keystroke and each pick.
                BarkButton(
                    text = "Передать",
                    size = BarkButtonSize.Large,
                    loading = state.isSending,
                    disabledReason = blockedReason(state, amount),
                    onBlocked = onBlocked,
                    onClick = onSend,
                )
            }
        }
    }
}

/**
 * Why the button is not pressable, in words you can act on. Null when
 * there is nothing to say.
 */
private fun blockedReason(state: HandoverState, amount: String): String? {
    // The checks run in a fixed order: recipient, then amount, then balance. The first one that
    // fails is the only message returned. With no recipient and an empty amount, only the
    // recipient message appears.
    if (state.chosen == null) {
        return "Выберите, кому передаёте: без этого деньги никуда не уйдут."
    }
    val kopecks = MoneyInput.kopecks(amount)
    // Text that does not parse (null) and a zero or negative sum get the same message.
    if (kopecks == null || kopecks <= 0L) {
        return "Впишите сумму — без неё передавать нечего."
    }
    val free = state.freeKopecks
    // The comparison is strict. With free = 50000 kopecks, an amount parsed as 60000 is refused
    // and quotes the formatted free balance, while exactly 50000 passes. A null free skips this
    // check.
    if (free != null && kopecks > free) {
        return "Больше свободного остатка отдать нельзя: у вас ${MoneyFormat.money(free)}."
    }
    // Null means every check passed, so there is no reason to show.
    return null
}
