package agency.uxcode.bark.app

import agency.uxcode.bark.diag.DiagLog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Системные страницы настроек, которые приложение само переключить не может,
 * но может открыть.
 */
object SystemSettings {

    /**
     * Настройки уведомлений: сначала страница канала (если задан channelId),
     * затем уведомления приложения, затем «О приложении». `false` — не открылась
     * ни одна страница.
     */
    fun openNotifications(context: Context, channelId: String? = null): Boolean {
        val packageName = context.packageName
        val pages = mutableListOf<Intent>()
        if (channelId != null) {
            // The channel page is tried first, with the app page and details page as fallbacks.
            pages += Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                .putExtra("android.provider.extra.CHANNEL_ID", channelId)
        }
        pages += Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            .putExtra("android.provider.extra.APP_PACKAGE", packageName)
        pages += сведения(packageName)
        return открыть(context, pages)
    }

    /** Системное «О приложении» — разрешения, фоновые ограничения, данные. */
    fun openApp(context: Context): Boolean {
        return открыть(context, listOf(сведения(context.packageName)))
    }

    private fun сведения(пакет: String): Intent {
        // Builds the URI "package:<name>", which the details page needs to pick the app.
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", пакет, null))
    }

    // Пробует страницы по порядку; успех — первая открывшаяся, ошибки пишутся в журнал.
    private fun открыть(context: Context, страницы: List<Intent>): Boolean {
        for (intent in страницы) {
            // NEW_TASK lets this start from a non-Activity context. A failure such as no matching
            // activity moves on to the next page.
            runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                .onFailure {
                    // Only the exception class name is logged.
                    DiagLog.write("[Настройки] страница не открылась: ${it.javaClass.simpleName}")
                }
                .onSuccess { return true }
        }
        // Also returned for an empty list.
        return false
    }
}
