package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AskMoneyModel
import agency.uxcode.bark.data.CategoryRow

/**
 * Remembers the picked category through the ask-money model.
 */
suspend fun rememberCategory(
    model: AskMoneyModel,
    picked: CategoryRow,
) {
    // This function returns Unit, so whatever remember returns is discarded.
    model.remember(picked)
}
