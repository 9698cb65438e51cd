package agency.uxcode.bark.money

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PersistableBundle

/**
 * Helpers for launching the user's own bank app and for copying sensitive text to the clipboard.
 */
object BankApps {

    data class App(val id: String, val title: String, val packageName: String)

    /** Well-known Russian bank apps. */
    val known = listOf(
        App("sber", "Сбербанк", "ru.sberbankmobile"),
        App("tinkoff", "Т-Банк", "com.idamob.tinkoff.android"),
        App("vtb", "ВТБ", "ru.vtb24.mobilebanking.android"),
        App("alfa", "Альфа-Банк", "ru.alfabank.mobile.android"),
        App("gazprom", "Газпромбанк", "ru.gazprombank.android.mobilebank.app"),
        App("raiffeisen", "Райффайзен", "ru.raiffeisennews"),
        App("otkritie", "Открытие", "com.openbank"),
        App("psb", "ПСБ", "logo.com.mbanking"),
        App("rshb", "Россельхозбанк", "ru.rshb.dbo"),
        App("sovcom", "Совкомбанк", "ru.sovcombank.halva"),
    )

    /**
     * Which of the known apps have a launcher on this device. A failed lookup counts as
     * not installed.
     */
    fun installed(context: Context): List<App> {
        /**
         * The result keeps the order of [known].
         */
        return known.filter { app ->
            runCatching {
                // Null means no launcher activity, or a package this app cannot see; either way
                // the app is left out.
                context.packageManager.getLaunchIntentForPackage(app.packageName) != null
            }.getOrDefault(false)
        }
    }

    /**
     * Open the bank's own launcher. Does nothing if the app has no launcher; a failure to
     * start it is swallowed on purpose.
     */
    fun open(context: Context, банк: App) {
        val intent = context.packageManager.getLaunchIntentForPackage(банк.packageName) ?: return
        // The context need not be an Activity; starting an activity from any other context without
        // this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    /**
     * Put [text] on the clipboard. On Android 13 and later the clip is flagged as sensitive,
     * so the system does not show it in the clipboard preview.
     */
    fun copySensitive(context: Context, label: String, text: String) {
        // Without a clipboard service nothing is copied and no error is raised.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return
        val clip = ClipData.newPlainText(label, text)
        // EXTRA_IS_SENSITIVE exists only from API 33, so older versions get a plain clip with no
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            clip.description.extras = PersistableBundle().apply {
                putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
            }
        }
        clipboard.setPrimaryClip(clip)
    }
}
