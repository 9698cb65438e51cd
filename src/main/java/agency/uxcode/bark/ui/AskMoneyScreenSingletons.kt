package agency.uxcode.bark.ui

import agency.uxcode.bark.data.CategoryRow
import androidx.compose.runtime.Composable

/**
 * Singleton lambda extracted from [AskMoneyScreen]'s `@Preview` function.
 */
internal object AskMoneyScreenSingletons {
    /**
     * The selected category is built with the same fields as the first list entry, so it matches
     * that entry wherever rows are compared by value. canSend and its label are null, and all
     * callbacks do nothing.
     */
    val askMoneyScreenPreview: @Composable () -> Unit = {
        val sampleCategories =
            listOf(
                CategoryRow("1", "fuel", "Топливо", prohibited = false, beneficiaryRequired = false, sortOrder = 1),
                CategoryRow("2", "household", "Хозяйственные расходы", prohibited = false, beneficiaryRequired = false, sortOrder = 2),
            )
        val selected = CategoryRow("1", "fuel", "Топливо", prohibited = false, beneficiaryRequired = false, sortOrder = 1)
        AskMoneyScreen(
            categories = sampleCategories,
            categoryId = selected,
            amountText = "2500",
            description = "",
            demoMode = false,
            amountMinor = 0L,
            canSend = null,
            canSendLabel = null,
            onDescriptionChanged = { },
            onCategoryChanged = { _ -> },
            onAmountPreset = { },
            onAmountEditAccept = { },
            onSubmit = { },
            onBack = { },
        )
    }
}
