package agency.uxcode.bark

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.test.StandardTestDispatcher

/**
 * A person's fingers on MainActivity for the job tests, as in [Start]: the screens' coroutines
 * resume on the main thread between steps, taps go by text or description.
 */
@OptIn(ExperimentalTestApi::class)
class Fingers {
    private val effects = StandardTestDispatcher()
    val rule = createAndroidComposeRule<MainActivity>(effects)

    /** Lets ~[ms] pass: the due coroutines run, the clock moves on, the screen settles. */
    fun settle(ms: Int = 500) = repeat(ms / 50) {
        rule.mainClock.advanceTimeBy(50)
        effects.scheduler.runCurrent()
        rule.waitForIdle()
        Thread.sleep(50)
    }

    /** Waits up to 30 s for a node showing or described as [text]. */
    fun see(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        val matcher = hasText(text, substring) or hasContentDescription(text, substring)
        node(matcher, text)
        return rule.onAllNodes(matcher, useUnmergedTree = true).onFirst()
    }

    fun tap(text: String) {
        see(text)
        // The click action of what shows it, so a button below the fold needs no scrolling.
        rule.onAllNodes((hasText(text) or hasContentDescription(text)) and hasClickAction()).onFirst()
            .performSemanticsAction(SemanticsActions.OnClick)
        settle()
    }

    /** Types into the [index]th text field. */
    fun type(text: String, index: Int = 0) {
        node(hasSetTextAction(), "a text field")
        rule.onAllNodes(hasSetTextAction(), useUnmergedTree = true)[index].performTextInput(text)
        settle()
    }

    fun signIn(code: String) {
        tap("У меня есть код")
        type(code)
        tap("Войти")
    }

    private fun node(matcher: SemanticsMatcher, what: String) {
        val until = System.currentTimeMillis() + 30_000
        while (rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < until) { "nothing on screen shows $what" }
            settle(100)
        }
    }
}
