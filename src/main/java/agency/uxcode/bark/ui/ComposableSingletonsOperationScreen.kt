package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkOperationStatus
import androidx.compose.runtime.Composable

object ComposableSingletonsOperationScreenKt {
    /**
     * Draft with a null amount, created offline, no receipt and a pillTime. This covers the
     * no-amount path.
     */
    internal val `lambda$1498443509`: @Composable () -> Unit = {
        OperationScreen(
            operation = OperationView(
                id = "1",
                title = "АЗС на объездной",
                categoryName = "Топливо",
                amountKopecks = null,
                status = BarkOperationStatus.Draft,
                timestamp = 1_785_800_000_000,
                pillTime = "21:16",
                "нет суммы, финотдел это не видит",
                createdOffline = true,
                hasReceipt = false,
            ),
            null,
            {},
            {},
            {},
            {})
    }

    /**
     * Rejected with a receipt and a null pillTime. Amounts are in kopecks, so 128000 is 1 280 ₽.
     * Both samples share id and timestamp.
     */
    internal val `lambda$_1305554019`: @Composable () -> Unit = {
        OperationScreen(
            operation = OperationView(
                id = "1",
                title = "Магазин",
                categoryName = "Хозяйственные расходы",
                amountKopecks = 128000,
                status = BarkOperationStatus.Rejected,
                timestamp = 1_785_800_000_000,
                pillTime = null,
                "период уже закрыт, финотдел разберёт вручную",
                createdOffline = false,
                hasReceipt = true,
            ),
            null,
            {},
            {},
            {},
            {})
    }
}
