/*
 * Holds a Compose preview lambda that renders AcceptanceQueueScreen with one sample claim and
 * inert callbacks, kept in a singleton object.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.Claim
import agency.uxcode.bark.money.Receipt
import androidx.compose.runtime.Composable

/**
 * Singleton lambda extracted from [AcceptanceQueueScreen]'s `@Preview` function.
 */
internal object AcceptanceQueueScreenSingletons {
    /**
     * The only claim's amount, 290_500L, equals the amount of its single receipt; isLoading is
     * false, problem, busyId and done are null, and every callback is a no-op.
     */
    val acceptanceQueueScreenPreview: @Composable () -> Unit = {
        val sampleClaims = listOf(
            Claim(
                id = "1",
                title = "АЗС на объездной",
                amount = 290_500L,
                status = "submitted",
                category_title = "Топливо",
                created_at = "2026-09-01T01:13:00Z",
                person_name = "Соколов Артём",
                receipts = listOf(Receipt("r1", "1", "f1", 290_500L)),
            ),
        )
        AcceptanceQueueScreen(
            claims = sampleClaims,
            isLoading = false,
            problem = null,
            busyId = null,
            done = null,
            onAccept = {},
            onReject = { _, _ -> },
            onBack = {},
        )
    }
}
