package agency.uxcode.bark.ui

import agency.uxcode.bark.money.Claim
import agency.uxcode.bark.money.Receipt
import androidx.compose.runtime.Composable

/**
 * Singleton lambda extracted from [AcceptanceQueueScreen]'s `@Preview` function.
 */
internal object AcceptanceQueueScreenSingletons {
    /**
     * Preview state with loading off and every error null, so the populated queue is what shows.
     * The one receipt carries the same 290_500 minor units as its claim. All callbacks are no-ops.
     */
    val acceptanceQueueScreenPreview: @Composable () -> Unit = {
        val sampleClaims = listOf(
            Claim(
                id = "1",
                description = "АЗС на объездной",
                amountMinor = 290_500L,
                status = "submitted",
                categoryLabel = "Топливо",
                submittedAt = "2026-09-01T01:13:00Z",
                authorName = "Соколов Артём",
                receipts = listOf(Receipt("r1", "1", "f1", 290_500L)),
            ),
        )
        AcceptanceQueueScreen(
            claims = sampleClaims,
            loading = false,
            loadError = null,
            e2eCode = null,
            actionError = null,
            onOpenClaim = {},
            onDecide = { _, _ -> },
            onBack = {},
        )
    }
}
