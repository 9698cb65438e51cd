package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkOperationStatus
import androidx.compose.runtime.Composable

object ComposableSingletonsOperationScreenKt {
    /**
     * Draft with a null amount that can be completed, not retried, and a cashierTimeText. This covers the
     * no-amount path.
     */
    internal val draft: @Composable () -> Unit = {
        OperationScreen(
            operation = OperationView(
                localId = "1",
                title = "АЗС на объездной",
                categoryTitle = "Топливо",
                amountKopecks = null,
                status = BarkOperationStatus.Draft,
                deviceTs = 1_785_800_000_000,
                cashierTimeText = "21:16",
                "нет суммы, финотдел это не видит",
                canComplete = true,
                canRetry = false,
            ),
            null,
            {},
            {},
            {},
            {})
    }

    /**
     * Rejected, can be retried, with a null cashierTimeText. Amounts are in kopecks, so 128000 is 1 280 ₽.
     * Both samples share localId and deviceTs.
     */
    internal val failed: @Composable () -> Unit = {
        OperationScreen(
            operation = OperationView(
                localId = "1",
                title = "Магазин",
                categoryTitle = "Хозяйственные расходы",
                amountKopecks = 128000,
                status = BarkOperationStatus.Rejected,
                deviceTs = 1_785_800_000_000,
                cashierTimeText = null,
                "период уже закрыт, финотдел разберёт вручную",
                canComplete = false,
                canRetry = true,
            ),
            null,
            {},
            {},
            {},
            {})
    }
}
