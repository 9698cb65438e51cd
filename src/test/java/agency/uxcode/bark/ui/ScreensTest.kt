/*
 * Renders LoginScreen alone and types a code padded with spaces. It then presses the sign-in
 * button and checks that onSignIn received the code trimmed.
 */
package agency.uxcode.bark.ui

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The screens alone: a plain Application, not the app's graph.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreensTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun loginSignsInWithTheTrimmedCode() {
        var signedIn: String? = null
        rule.setContent {
            BarkTheme {
                LoginScreen(
                    isBusy = false,
                    refusal = null,
                    onSignIn = { signedIn = it },
                )
            }
        }
        // Finds the field by its set-text action; onNode fails if more than one node matches, so
        // the screen must show exactly one field.
        rule.onNode(hasSetTextAction()).performTextInput(" AB12-CD34 ")
        // Scrolls first, as the button may lie below the visible area at the test's screen size.
        rule.onNodeWithText("Войти").performScrollTo().performClick()
        assertEquals("AB12-CD34", signedIn)
    }
}
