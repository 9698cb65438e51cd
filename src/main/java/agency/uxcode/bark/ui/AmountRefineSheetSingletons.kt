package agency.uxcode.bark.ui

import androidx.compose.runtime.Composable

/**
 * Singleton lambdas extracted from [AmountRefineSheet]'s `@Preview` functions.
 */
internal object AmountRefineSheetSingletons {
    /**
     * Covers the case where a starting total of 208_670 minor units is supplied.
     */
    val amountRefineSheetWithAmount: @Composable () -> Unit = {
        AmountRefineSheet(
            initialTotalMinor = 208_670L,
            onConfirm = {},
            onDismiss = {},
        )
    }
    /**
     * Covers the null starting total.
     */
    val amountRefineSheetWithoutAmount: @Composable () -> Unit = {
        AmountRefineSheet(initialTotalMinor = null, onConfirm = {}, onDismiss = {})
    }
}
