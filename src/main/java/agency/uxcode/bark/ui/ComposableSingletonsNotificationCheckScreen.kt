/*
 * Holds a fixed Compose sample that renders NotificationCheckScreen with a PASSED verdict and a
 * headline.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationCheck
import androidx.compose.runtime.Composable

// Sample content: every check step passed.
object ComposableSingletonsNotificationCheckScreenKt {
    /**
     * Builds one OK step for each NotificationCheck.TITLES entry, so the step count follows that
     * list; the three trailing callbacks do nothing.
     */
    internal val allPassed: @Composable () -> Unit = {
        NotificationCheckScreen(
            state = NotificationCheck.State(
                steps = NotificationCheck.TITLES.map { NotificationCheck.Step(it, NotificationCheck.Mark.OK) },
                verdict = NotificationCheck.Verdict.PASSED,
                headline = "Уведомления работают: пробное пришло на этот телефон.",
            ),
            {},
            {},
            {},
        )
    }
}
