package agency.uxcode.bark

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities


/**
 * Robolectric's default network has no INTERNET capability, so the app would think it is offline
 * and keep its outbox: give the active network Wi-Fi with internet and tell the app's callbacks.
 */
fun online() {
    val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
    val network = cm.activeNetwork ?: return
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(network, caps)
    shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, caps) }
}

/** The network drops: no capabilities, and the app's callbacks hear it lost. */
fun offline() {
    val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
    val network = cm.activeNetwork!!
    shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
    shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
}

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

    fun tap(text: String, substring: Boolean = false) {
        see(text, substring)
        // The click action of what shows it, so a button below the fold needs no scrolling.
        rule.onAllNodes((hasText(text, substring) or hasContentDescription(text, substring)) and hasClickAction()).onFirst()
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

    /** Lets the app run until [what] holds (the stub's state or the screen), 30 s at most. */
    fun until(what: String = "the awaited state", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "never came: $what" }
            settle(100)
        }
    }

    private fun node(matcher: SemanticsMatcher, what: String) =
        until("something on screen showing $what") { rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}
