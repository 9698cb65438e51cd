/*
 * Holds two fixed composable lambdas that render MoneyHomeScreen from a hand-built MoneyHomeState.
 * One has only an empty operations list, and the other has a balance and two rows. All five
 * callbacks are no-ops, so these screens show layout only and react to no taps.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkOperationStatus
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.StabilityInferred

@Suppress("ktlint:standard:function-naming")
@StabilityInferred(parameters = 0)
internal object ComposableSingletonsMoneyHomeScreen {
    /**
     * Only operations is passed, so every other MoneyHomeState field keeps its default value.
     */
    val defaults: @Composable () -> Unit = {
        // Empty state: no balance, no operations.
        MoneyHomeScreen(
            state = MoneyHomeState(operations = emptyList()),
            onReport = {}, onAskMoney = {}, onOpenRequests = {},
            onOpenProfile = {}, onOpenOperation = {}
        )
    }

    /**
     * Amounts are in kopecks, so 345_000 stands for 3450.00 on hand and the first row for
     * -2905.00. The draft row has a null amount and a reason instead, and its deviceTs is
     * 100_000_000 smaller than the first row's.
     */
    val withOperations: @Composable () -> Unit = {
        // Loaded: balance pair + two operations (one at-finance, one draft).
        MoneyHomeScreen(
            state = MoneyHomeState(
                onHandKopecks = 345_000L,
                snapshotAt = 1_785_800_000_000L,
                operations = listOf(
                    MoneyOperationRow(
                        localId = "1",
                        title = "АЗС на объездной",
                        subtitle = "Топливо",
                        status = BarkOperationStatus.AtFinance,
                        amountKopecks = -290_500L,
                        reason = null,
                        deviceTs = 1_785_800_000_000L,
                    ),
                    MoneyOperationRow(
                        localId = "2",
                        title = "Магазин",
                        subtitle = "Хозяйственные расходы",
                        status = BarkOperationStatus.Draft,
                        amountKopecks = null,
                        reason = "нет суммы, финотдел это не видит",
                        deviceTs = 1_785_700_000_000L,
                    ),
                ),
            ),
            onReport = {}, onAskMoney = {}, onOpenRequests = {},
            onOpenProfile = {}, onOpenOperation = {}
        )
    }
}
