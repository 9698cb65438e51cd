/*
 * Two Compose preview lambdas show AmountRefineSheet with and without a current amount, both
 * passing no-op callbacks.
 */
package agency.uxcode.bark.ui

import androidx.compose.runtime.Composable

/**
 * Singleton lambdas extracted from [AmountRefineSheet]'s `@Preview` functions.
 */
internal object AmountRefineSheetSingletons {
    /**
     * Previews the sheet starting from a current value of 208_670L.
     */
    val amountRefineSheetWithAmount: @Composable () -> Unit = {
        AmountRefineSheet(
            current = 208_670L,
            onDone = {},
            onClose = {},
        )
    }
    /**
     * A null current previews the case with no prior amount.
     */
    val amountRefineSheetWithoutAmount: @Composable () -> Unit = {
        AmountRefineSheet(current = null, onDone = {}, onClose = {})
    }
}
