/*
 * Creates two high-importance channels as soon as an instance is built, then posts chat, event and
 * call notifications through one private post method that builds an intent to MainActivity, wraps
 * it in a PendingIntent and hands a NotificationCompat notification to the manager. Chat and call
 * notifications share id 0 and differ only by tag, so a repeat for the same chat or call replaces
 * the earlier one, while events use their sequence number as id and pile up. readiness and
 * isAllowed report whether posting can work, but post repeats the permission check itself and
 * silently drops the notification when it fails. cancelCall, clear and probeShownSince read or
 * remove what is already in the shade.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.R
import agency.uxcode.bark.push.PushKeys
import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Системные уведомления приложения на двух каналах: основном («bark.main») и
 * канале входящих звонков («bark.calls»).
 */
class SystemNotifier(private val context: Context) {
    /**
     * The compat manager is used for the enabled check, notify and cancel; channel state and
     * active notifications are read from the platform NotificationManager instead.
     */
    private val manager = NotificationManagerCompat.from(context)

    /**
     * Channels are registered in the constructor, so any instance can post straight away without a
     * separate setup call.
     */
    init { заводитьКаналы() }

    /**
     * Готовность уведомлений: есть ли разрешение, включены ли уведомления
     * приложения и не выключен ли основной канал.
     */
    enum class Readiness {
        READY, PERMISSION_MISSING, TURNED_OFF, CHANNEL_OFF
    }

    /**
     * Checks run in order: permission on API 33+, then the app-wide toggle, then the main channel.
     * The calls channel is never inspected, so a muted calls channel still reports READY.
     */
    fun readiness(): Readiness = when {
        Build.VERSION.SDK_INT >= 33 && !isAllowed() -> Readiness.PERMISSION_MISSING
        !manager.areNotificationsEnabled() -> Readiness.TURNED_OFF
        else -> {
            val system = context.getSystemService(NotificationManager::class.java)
            // A missing service or missing channel yields null, which is not IMPORTANCE_NONE, so
            // the result falls through to READY.
            val mainOff = system?.getNotificationChannel("bark.main")?.importance ==
                NotificationManager.IMPORTANCE_NONE
            if (mainOff) Readiness.CHANNEL_OFF else Readiness.READY
        }
    }

    /** android.permission.POST_NOTIFICATIONS на API 33+; ниже — общий тумблер уведомлений. */
    fun isAllowed(): Boolean {
        if (Build.VERSION.SDK_INT >= 33) {
            return ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        }
        return manager.areNotificationsEnabled()
    }

    private fun заводитьКаналы() {
        val m = context.getSystemService(NotificationManager::class.java) ?: return
        m.createNotificationChannel(
            NotificationChannel(
                "bark.main",
                "Деньги и смена",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply { description = "Заявки на деньги, решения по ним, сообщения и смена" },
        )
        m.createNotificationChannel(
            NotificationChannel(
                "bark.calls",
                "Входящие звонки",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "Когда вам звонят в «Барке»: мелодия вызова и вибрация"
                // Канал звонков: мелодия вызова и вибрация.
                setSound(
                    Settings.System.DEFAULT_RINGTONE_URI,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                enableVibration(true)
                // Pairs of off and on durations: no initial delay, then three 700 ms buzzes
                // separated by 500 ms pauses, 3100 ms in total.
                vibrationPattern = longArrayOf(0, 700, 500, 700, 500, 700)
            },
        )
    }

    /**
     * Сообщение чата. Тег — по chatId, id общий: новое сообщение заменяет
     * прежнее уведомление того же чата.
     */
    fun showChat(chatId: String, title: String, text: String?) {
        post(
            tag = PushKeys.chatTag(chatId), id = ОДИН_НОМЕР, channel = "bark.main",
            title = title, text = text, publicText = "Новое сообщение",
            openKey = EXTRA_CHAT, openValue = chatId, category = NotificationCompat.CATEGORY_MESSAGE,
        )
    }

    /**
     * Событие вне чата: без тега, id = seq, поэтому новое не затирает
     * предыдущее. Нажатие просто открывает приложение.
     */
    fun showEvent(seq: Int, title: String, text: String?) {
        post(
            tag = null, id = seq, channel = "bark.main",
            title = title, text = text, publicText = "Новое в «Барке»",
            openKey = null, openValue = null, category = NotificationCompat.CATEGORY_MESSAGE,
        )
    }

    /** Входящий звонок на канале звонков; уведомление снимается само через минуту. */
    fun showCall(callId: String) {
        // The tag comes from callTag(callId), so cancelCall with the same callId removes exactly
        // this notification.
        post(
            tag = PushKeys.callTag(callId), id = ОДИН_НОМЕР, channel = "bark.calls",
            title = "Входящий звонок", text = "Откройте «Барк», чтобы ответить", publicText = null,
            openKey = EXTRA_CALL, openValue = callId, category = NotificationCompat.CATEGORY_CALL,
            smallIcon = R.drawable.ic_phone, timeoutMs = 60_000L,
        )
    }

    fun cancelCall(callId: String) {
        // Cancel errors are swallowed and nothing is returned, so the caller cannot tell whether
        // anything was removed.
        runCatching { manager.cancel(PushKeys.callTag(callId), ОДИН_НОМЕР) }
    }

    /**
     * && binds tighter than ||, so the guard below means (API 33+ and not granted) or
     * !isAllowed(). On 33+ both parts test the same permission; below 33 only the app-wide toggle
     * decides. A disabled channel does not stop posting.
     */
    private fun post(
        tag: String?, id: Int, channel: String,
        title: String, text: String?, publicText: String?,
        openKey: String?, openValue: String?, category: String,
        smallIcon: Int = R.drawable.ic_notification,
        timeoutMs: Long = 0L,
    ) {
        // Без разрешения или с выключенными уведомлениями ничего не показываем.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED || !isAllowed()
        ) return

        val open = Intent(context, MainActivity::class.java).apply {
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top receives the intent
            // through onNewIntent instead of being recreated.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (openKey != null && openValue != null) putExtra(openKey, openValue)
        }
        // The request code is the hash of the tag, or for tagless events of a string built from
        // the id (seq 5 gives the hash of "событие-5"). Different chats therefore keep separate
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras when the same chat posts
        // again.
        val content = android.app.PendingIntent.getActivity(
            context,
            (tag ?: "событие-$id").hashCode(),
            open,
            android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // A null text still gets a BigTextStyle, with an empty string as its expanded text.
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text ?: ""))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(category)
            .setAutoCancel(true)
            .setContentIntent(content)
        // Only showCall passes a timeout. setOnlyAlertOnce keeps a repost under the same tag and
        // id from ringing again while the first is still shown.
        if (timeoutMs > 0L) {
            @Suppress("MissingPermission")
            notification.setTimeoutAfter(timeoutMs).setOnlyAlertOnce(true)
        }
        // With publicText, the lock screen shows "Барк" and the generic line instead of the title
        // and message; calls pass null and are shown in full.
        if (publicText != null) {
            notification.setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setPublicVersion(
                NotificationCompat.Builder(context, channel)
                    .setSmallIcon(smallIcon)
                    .setContentTitle("Барк")
                    .setContentText(publicText)
                    .build(),
            )
        } else {
            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }
        // Errors from notify are swallowed, and post returns nothing, so callers cannot learn that
        // a notification failed.
        runCatching { manager.notify(tag, id, notification.build()) }
    }

    /** Снимает все уведомления приложения. */
    fun clear(): Result<Unit> = runCatching { manager.cancelAll() }

    /**
     * Висит ли в шторке тестовое уведомление (тег «push-test»), показанное
     * не раньше sinceMillis. При ошибке или без доступа к системе — false.
     */
    fun probeShownSince(sinceMillis: Long): Boolean = runCatching {
        // A notification posted exactly at sinceMillis counts, because the comparison is >=.
        val system = context.getSystemService(NotificationManager::class.java)
        (system?.activeNotifications ?: return@runCatching null)
            .any { it.tag == "push-test" && it.postTime >= sinceMillis }
    }.getOrNull() ?: false

    companion object {
        /**
         * EXTRA_CHAT and EXTRA_CALL are the extra keys placed on the open intent, carrying the
         * chat id or the call id.
         */
        const val EXTRA_CHAT = "bark.open_chat"
        const val EXTRA_CALL = "bark.open_call"
        /**
         * The shared id for tagged notifications; uniqueness comes from the tag.
         */
        const val ОДИН_НОМЕР = 0
    }
}
