/*
 * Holds two fixed Compose samples of NotificationPromptScreen, one for each prompt mode, whose
 * button callbacks do nothing.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationAccess
import androidx.compose.runtime.Composable

object ComposableSingletonsNotificationPromptScreenKt {
    internal val ask: @Composable () -> Unit = {
        NotificationPromptScreen(
            mode = NotificationAccess.Prompt.ASK,
            onPrimary = {}, onLater = {})
    }

    /**
     * Same as ask except for the BATTERY mode.
     */
    internal val battery: @Composable () -> Unit = {
        NotificationPromptScreen(
            mode = NotificationAccess.Prompt.BATTERY,
            onPrimary = {}, onLater = {})
    }
}
