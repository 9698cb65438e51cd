package agency.uxcode.bark

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput

/** Signs in through the welcome and login screens with an invite code, as a person would. */
fun ComposeTestRule.signIn(code: String) {
    waitForNode(hasText("У меня есть код")).performClick()
    waitForNode(hasSetTextAction()).performTextInput(code)
    waitForNode(hasText("Войти")).performClick()
}

/** The first node that [matcher] finds, once one appears. */
fun ComposeTestRule.waitForNode(matcher: SemanticsMatcher, timeoutMs: Long = 10_000): SemanticsNodeInteraction {
    waitUntil(timeoutMs) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(matcher, useUnmergedTree = true).onFirst()
}

/** Waits until a node showing [text] appears. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) = waitForNode(hasText(text, substring = true), timeoutMs)
