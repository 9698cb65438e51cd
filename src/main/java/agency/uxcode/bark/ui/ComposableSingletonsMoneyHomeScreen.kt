package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkOperationStatus
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.StabilityInferred

@Suppress("ktlint:standard:function-naming")
@StabilityInferred(parameters = 0)
internal object ComposableSingletonsMoneyHomeScreen {
    /**
     * Every field left out of MoneyHomeState keeps its default.
     */
    val `lambda$628024492`: @Composable () -> Unit = {
        // Empty state: no balance, no operations.
        MoneyHomeScreen(
            state = MoneyHomeState(operations = emptyList()),
            onBack = {}, onBalance = {}, onCashFlow = {},
            onCashRegister = {}, onOperation = {}
        )
    }

    /**
     * Negative amounts are spending: -290_500 copecks is 2 905.00 going out. The draft has a null
     * amount and carries a warning. The first row is 100_000_000 ms (about 28 hours) newer than
     * the second.
     */
    val `lambda$1034988650`: @Composable () -> Unit = {
        // Loaded: balance pair + two operations (one at-finance, one draft).
        MoneyHomeScreen(
            state = MoneyHomeState(
                cashOnHand = 345_000L,
                cashCheckedAtMillis = 1_785_800_000_000L,
                operations = listOf(
                    MoneyOperationRow(
                        id = "1",
                        description = "АЗС на объездной",
                        group = "Топливо",
                        statusLabel = BarkOperationStatus.AtFinance,
                        amountCopecks = -290_500L,
                        warning = null,
                        createdAtMillis = 1_785_800_000_000L,
                    ),
                    MoneyOperationRow(
                        id = "2",
                        description = "Магазин",
                        group = "Хозяйственные расходы",
                        statusLabel = BarkOperationStatus.Draft,
                        amountCopecks = null,
                        warning = "нет суммы, финотдел это не видит",
                        createdAtMillis = 1_785_700_000_000L,
                    ),
                ),
            ),
            onBack = {}, onBalance = {}, onCashFlow = {},
            onCashRegister = {}, onOperation = {}
        )
    }
}
