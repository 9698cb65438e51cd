package agency.uxcode.bark.ui

import agency.uxcode.bark.net.AppNotification
import androidx.compose.runtime.Composable

object ComposableSingletonsNotificationsScreenKt {
    /**
     * The first item leaves created_at at its default and the second sets it, so both forms appear
     * together. isLive is true.
     */
    internal val feed: @Composable () -> Unit = {
        NotificationsScreen(
            items = listOf(
                AppNotification("1", 12, "cash_request_created", "Просьба о деньгах", "Смирнова А. просит 5 000 ₽", "солярка на неделю, до пятницы не дотянем"),
                AppNotification("2", 11, "expense_claim_accepted", "Чек принят", "Финотдел принял чек на 2 905 ₽", "АЗС на объездной", created_at = "2026-08-23T07:00:00Z"),
            ),
            unread = 1,
            isLive = true,
            onBack = {},
            onMarkAllRead = {})
    }
}
