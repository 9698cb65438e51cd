/*
 * Compose tests of the design-system components, each rendered in a bare Column with its state
 * held in the test. Buttons are driven through their callbacks, and text input goes through the
 * editable node. Toggles are tapped on their label text. Stepper steps are read through their
 * state description, and money values through the text they show.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarkComponentsTest {

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun buttonClicksAndBlockedButtonGivesItsReason() {
        // Clicks add 1 for the active button and 100 for the blocked one. A total of 1 proves that
        // the blocked tap reached onBlocked with its reason and never reached onClick.
        var clicks = 0
        val reasons = mutableListOf<String>()
        compose.setContent { Column {
            BarkButton(text = "Отправить", onClick = { clicks++ })
            BarkButton(text = "Передать", disabledReason = "Укажите сумму", onBlocked = { reasons += it }, onClick = { clicks += 100 })
        } }
        compose.onNodeWithText("Отправить").performClick()
        compose.onNodeWithText("Передать").performClick()
        assertEquals(1, clicks)
        assertEquals(listOf("Укажите сумму"), reasons)
    }

    @Test
    fun textFieldTakesInputAndShowsErrorInsteadOfHelp() {
        compose.setContent { Column {
            // The value is kept in remember inside the content, so typing recomposes the field and
            // the error expression is evaluated again.
            var text by remember { mutableStateOf("") }
            BarkTextField(
                label = "Сумма",
                value = text,
                onValueChange = { text = it },
                hint = BarkFieldHint.Help("Можно не писать"),
                error = if (text == "x") BarkFieldHint.Error("Не число", "Напишите цифрами") else BarkFieldHint.None,
            )
        } }
        compose.onNodeWithText("Можно не писать").assertExists()
        compose.onNodeWithText("Сумма").assertExists()
        // Found by its editable-text semantics rather than by text, since it starts empty.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).performTextInput("x")
        compose.onNodeWithText("Не число").assertExists()
        compose.onNodeWithText("Напишите цифрами").assertExists()
        // Once an error is shown, the help hint is gone, not shown alongside it.
        compose.onNodeWithText("Можно не писать").assertDoesNotExist()
    }

    @Test
    fun checkboxAndSwitchToggleOnRowTap() {
        compose.setContent { Column {
            var roles by remember { mutableStateOf(false) }
            var sound by remember { mutableStateOf(true) }
            BarkCheckbox(checked = roles, onCheckedChange = { roles = it }, text = "Кассир")
            BarkSwitch(label = "Уведомления", checked = sound, onCheckedChange = { sound = it })
        } }
        // The tap lands on the label text, and its node reports the toggle state. Passing
        // therefore shows that the whole row toggles and carries the on/off state.
        compose.onNodeWithText("Кассир").assertIsOff().performClick().assertIsOn()
        compose.onNodeWithText("Уведомления").assertIsOn().performClick().assertIsOff()
    }

    @Test
    fun stepperPastItsLastStepShowsEveryStepPassed() {
        val steps = listOf("Снято", "Отправлено", "Принято")
        compose.setContent { Column {
            // A current index of 7 with three steps lies past the last one, so every step must
            // read as passed.
            BarkStepper(steps = steps, current = 7)
        } }
        steps.forEach { compose.onNodeWithText(it).assert(шаг("пройден")) }
    }

    @Test
    fun stepperMarksFailedStepWhenMuted() {
        compose.setContent { Column {
            // The current index is 0-based: step 1 reads as passed, and the current step 2 reads
            // as failed because the stepper is muted.
            BarkStepper(steps = listOf("Снято", "Отправлено", "Принято"), current = 2, muted = true)
        } }
        compose.onNodeWithText("Отправлено").assert(шаг("пройден"))
        compose.onNodeWithText("Принято").assert(шаг("не вышло"))
    }

    @Test
    fun moneyShowsRoublesAndReasonsOfUnknownAndZero() {
        compose.setContent { Column {
            BarkMoney(value = BarkMoneyValue.Known(124_050L))
            BarkMoney(value = BarkMoneyValue.Unknown("спрашиваем сервер"))
            BarkMoney(value = BarkMoneyValue.ZeroByRule("выдачи не было"), showReason = false)
        } }
        // 124 050 kopecks is 1 240.50 ₽, shown as 1 241 with non-breaking spaces, so the half
        // rouble rounds up here.
        compose.onNodeWithText("1\u00A0241\u00A0₽").assertExists()
        compose.onNodeWithText("—").assertExists()
        compose.onNodeWithText("спрашиваем сервер").assertExists()
        // The zero-by-rule value shows 0 ₽, and its reason stays hidden because showReason is
        // false.
        compose.onNodeWithText("0\u00A0₽").assertExists()
        compose.onNodeWithText("выдачи не было").assertDoesNotExist()
    }

    /**
     * Matches a step by the state description it exposes, such as passed or failed.
     */
    private fun шаг(state: String) = SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, state)
}
