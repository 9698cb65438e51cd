package agency.uxcode.bark.app

import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Разрешение на уведомления: состояние и решения. Источник всех фактов —
 * системные API; MetaMemory хранит только историю взаимодействия ("спрашивали ли",
 * отказ навсегда, "напомнить после" с дедлайном, "батарейный экран показан").
 */
class NotificationAccess(
    private val memory: MetaMemory,
    private val readiness: () -> SystemNotifier.Readiness,
    val pushConfigured: () -> Boolean,
    private val sdk: Int = Build.VERSION.SDK_INT,
    private val manufacturer: () -> String = { Build.MANUFACTURER ?: "" },
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    enum class Prompt { ASK, SETTINGS, BATTERY }

    /** Активный совет; null — баннер не показываем. Compose-наблюдаемый. */
    var prompt by mutableStateOf<Prompt?>(null)
        private set

    /**
     * Перечитать факты.
     * inCall — экран показан поверх активного звонка: баннер об уведомлениях не показываем.
     */
    suspend fun refresh(inCall: Boolean) {
        prompt = decide(
            sdk = sdk,
            readiness = readiness(),
            pushConfigured = pushConfigured(),
            deniedForever = memory.get(ОТКАЗАЛИ_НАСОВСЕМ) == "1",
            remindAt = memory.get(НАПОМНИТЬ)?.toLongOrNull() ?: 0L,
            batteryShown = memory.get(БАТАРЕЯ_ПОКАЗАНА) == "1",
            vendorSleeps = vendorSleeps(manufacturer()),
            inCall = inCall,
            now = now(),
        )
    }

    suspend fun isDeniedForever(): Boolean = memory.get(ОТКАЗАЛИ_НАСОВСЕМ) == "1"

    /** "Напомнить позже": 3 дня. */
    suspend fun later() {
        memory.put(НАПОМНИТЬ, (now() + ТРИ_ДНЯ_МС).toString())
        prompt = null
    }

    /** Ушли в системные настройки — не трогаем три дня. */
    suspend fun openedSettings() = later()

    /** Системный диалог ответил. */
    suspend fun systemAnswered(granted: Boolean, canAskAgain: Boolean) {
        // Read before the write below, so it is true only on the first answer.
        val firstAsk = memory.get(СПРАШИВАЛИ) == null
        memory.put(СПРАШИВАЛИ, "1")
        if (granted) {
            // Cleared with "" rather than removed; refresh reads "" as not denied and not
            // postponed.
            memory.put(ОТКАЗАЛИ_НАСОВСЕМ, "")
            memory.put(НАПОМНИТЬ, "")
            refresh(inCall = false)
        } else {
            memory.put(ОТКАЗАЛИ_НАСОВСЕМ, if (canAskAgain) "" else "1")
            // A hard denial on the very first answer means the dialog can no longer appear, so
            // settings are offered at once. Later denials just postpone.
            if (!canAskAgain && firstAsk) {
                // Системный диалог не покажется — ведём в настройки
                prompt = Prompt.SETTINGS
            } else {
                memory.put(НАПОМНИТЬ, (now() + ТРИ_ДНЯ_МС).toString())
                prompt = null
            }
        }
    }

    /** Батарейный экран показывать больше не будем. */
    suspend fun batteryDone() {
        memory.put(БАТАРЕЯ_ПОКАЗАНА, "1")
        prompt = null
    }

    companion object {
        const val СПРАШИВАЛИ = "notif.asked"
        const val НАПОМНИТЬ = "notif.remind_at"
        const val ОТКАЗАЛИ_НАСОВСЕМ = "notif.denied_forever"
        const val БАТАРЕЯ_ПОКАЗАНА = "notif.battery_shown"
        /**
         * 259,200,000 ms.
         */
        const val ТРИ_ДНЯ_МС = 3L * 24 * 60 * 60 * 1000
        const val ВЕРСИЯ_С_РАЗРЕШЕНИЕМ = 33

        // Производители, чьи прошивки усыпляют фоновые приложения.
        private val УСЫПЛЯЮЩИЕ = setOf("xiaomi", "honor", "huawei", "oppo", "samsung")

        /**
         * " Xiaomi " matches after trimming and lowercasing.
         */
        fun vendorSleeps(производитель: String): Boolean =
            производитель.trim().lowercase() in УСЫПЛЯЮЩИЕ

        fun decide(
            sdk: Int,
            readiness: SystemNotifier.Readiness,
            pushConfigured: Boolean,
            deniedForever: Boolean,
            remindAt: Long,
            batteryShown: Boolean,
            vendorSleeps: Boolean,
            inCall: Boolean,
            now: Long,
        ): Prompt? {
            if (!pushConfigured) return null
            if (inCall) return null
            // Below API 33 there is no runtime permission, so only the battery advice can apply.
            if (sdk >= ВЕРСИЯ_С_РАЗРЕШЕНИЕМ && readiness == SystemNotifier.Readiness.PERMISSION_MISSING) {
                // Postponed only while the deadline is 1 ms to three days ahead. An unset deadline
                // (0), a past one, or one more than three days ahead (e.g. after the clock moved
                // back) lets the banner show.
                val отложено = remindAt - now in 1..ТРИ_ДНЯ_МС
                if (отложено) return null
                return if (deniedForever) Prompt.SETTINGS else Prompt.ASK
            }
            // Battery advice waits until notifications actually work.
            if (readiness == SystemNotifier.Readiness.READY && vendorSleeps && !batteryShown) {
                return Prompt.BATTERY
            }
            return null
        }
    }
}
