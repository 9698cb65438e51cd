package agency.uxcode.bark.money

import agency.uxcode.bark.online
import agency.uxcode.bark.signIn
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput

/** Online, signed in with [code] through the UI, on the tab bar. */
internal fun ComposeTestRule.enter(code: String) {
    online()
    signIn(code)
    node(hasText("Чаты"))
}

/** The first node [matcher] finds, waited for up to 10 s. */
internal fun ComposeTestRule.node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    until { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(matcher, useUnmergedTree = true).onFirst()
}

/**
 * Taps the first (or the [last]) node showing [text] or described by it; a first-use hint standing
 * over the screen is closed first ("Понятно"), as a person would.
 */
internal fun ComposeTestRule.tap(text: String, last: Boolean = false) {
    val matcher = hasText(text) or hasContentDescription(text)
    node(matcher)
    if (text != "Понятно" && onAllNodes(hasText("Понятно"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) {
        onAllNodes(hasText("Понятно"), useUnmergedTree = true)[0].performClick()
        waitForIdle()
    }
    val all = onAllNodes(matcher, useUnmergedTree = true)
    val n = if (last) all[all.fetchSemanticsNodes().size - 1] else all[0]
    runCatching { n.performScrollTo() }
    n.performClick()
    waitForIdle()
}

/** Types into the first text field on the screen. */
internal fun ComposeTestRule.type(text: String) {
    node(hasSetTextAction()).performTextInput(text)
    waitForIdle()
}

/** Waits up to 10 s for [what] to hold (stub state or screen); on a timeout the screen's texts go to the output. */
internal fun ComposeTestRule.until(what: () -> Boolean) = try {
    waitUntil(10_000, what)
} catch (e: ComposeTimeoutException) {
    val texts = onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
    }
    println("=== screen at the timeout ===\n" + texts.joinToString("\n"))
    throw e
}
