package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationAccess
import androidx.compose.runtime.Composable

/**
 * The two samples differ only in the prompt, ASK or BATTERY. Both callbacks do nothing.
 */
object ComposableSingletonsNotificationPromptScreenKt {
    internal val `lambda$837057524`: @Composable () -> Unit = {
        NotificationPromptScreen(
            mode = NotificationAccess.Prompt.ASK,
            onPrimary = {}, onLater = {})
    }

    internal val `lambda$1988725256`: @Composable () -> Unit = {
        NotificationPromptScreen(
            mode = NotificationAccess.Prompt.BATTERY,
            onPrimary = {}, onLater = {})
    }
}
