package agency.uxcode.bark.ui

import agency.uxcode.bark.data.CategoryRow
import androidx.compose.runtime.Composable

// Sample categories for the CategoryPicker preview.
internal object ComposableSingletonsCategoryPickerKt {
    /**
     * The selected row carries the same fields as the first entry, and the third entry creates a debt,
     * so the preview shows both states.
     */
    val pickerSample: @Composable () -> Unit = {
        val cats = listOf(
            CategoryRow("1", "fuel", "Топливо", false, createsDebt = false, sortOrder = 1),
            CategoryRow("2", "household", "Хозяйственные расходы", false, createsDebt = false, sortOrder = 2),
            CategoryRow("3", "uniform", "Форма", false, createsDebt = true, sortOrder = 3),
        )
        CategoryPicker(
            cats,
            CategoryRow("1", "fuel", "Топливо", false, createsDebt = false, sortOrder = 1),
            onPick = {},
            onBack = {},
        )
    }
}
