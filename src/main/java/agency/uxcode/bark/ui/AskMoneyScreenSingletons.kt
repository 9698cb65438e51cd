package agency.uxcode.bark.ui

import agency.uxcode.bark.data.CategoryRow
import androidx.compose.runtime.Composable

/**
 * Singleton lambda extracted from [AskMoneyScreen]'s `@Preview` function.
 */
internal object AskMoneyScreenSingletons {
    /**
     * The selected category is built with the same fields as the first list entry, so it matches
     * that entry wherever rows are compared by value. вОчереди and problem are null, and all
     * callbacks do nothing.
     */
    val askMoneyScreenPreview: @Composable () -> Unit = {
        val sampleCategories =
            listOf(
                CategoryRow("1", "fuel", "Топливо", needsRecipient = false, createsDebt = false, sortOrder = 1),
                CategoryRow("2", "household", "Хозяйственные расходы", needsRecipient = false, createsDebt = false, sortOrder = 2),
            )
        val selected = CategoryRow("1", "fuel", "Топливо", needsRecipient = false, createsDebt = false, sortOrder = 1)
        AskMoneyScreen(
            categories = sampleCategories,
            chosen = selected,
            amount = "2500",
            purpose = "",
            isSent = false,
            попрошено = 0L,
            вОчереди = null,
            problem = null,
            onPurpose = { },
            onAmount = { _ -> },
            onChooseCategory = { },
            onAsk = { },
            onDone = { },
            onBack = { },
        )
    }
}
