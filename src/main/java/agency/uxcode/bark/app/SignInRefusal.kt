package agency.uxcode.bark.app

import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.BarkError.Unreachable

/**
 * Что показать бабушке при отказе входа. Честный отказ лечится только новым
 * кодом, сетевой сбой — повтором. `text` — что увидела бабушка, `nextStep` — что
 * сделать дальше.
 */
data class SignInRefusal(
    /** вид отказа */
    val kind: Kind,
    /** что увидела бабушка */
    val text: String,
    /** что сделать дальше */
    val nextStep: String,
) {
    /**
     * isOffline treats every kind except REFUSED as fixable by retrying, so any kind added here is
     * treated that way too.
     */
    enum class Kind {
        /** сервер честно не принял код */
        REFUSED,
        /** нет сети — повтори */
        OFFLINE,
        /** сеть есть, но доехать до «Барка» нельзя */
        MOBILE_BLOCKED,
        /**
         * Сервер не ответил. Поэтому говорим «не отвечает», а не «нет сети».
         */
        SERVER_SILENT,
    }

    /** true для всех отказов, кроме честного [Kind.REFUSED] — их лечит повтор */
    val isOffline: Boolean get() = kind != Kind.REFUSED

    companion object {
        /**
         * PERMANENT is checked before unreachable, so a permanent error shows as REFUSED even when
         * an unreachable cause is also set. Every other error maps to a kind that retrying can
         * fix.
         */
        fun from(error: BarkError): SignInRefusal {
            // PERMANENT — сервер понял и «нет».
            if (error.kind == BarkError.Kind.PERMANENT) {
                return SignInRefusal(
                    Kind.REFUSED,
                    error.humanText,
                    "Код одноразовый и живёт трое суток. Попросите новый у того, " +
                        "кто выдавал этот.",
                )
            }
            // Because this when is the return value, it must cover every Unreachable value and
            // null, so a new cause will not compile until it is mapped here.
            return when (error.unreachable) {
                Unreachable.MOBILE_BLOCKED -> SignInRefusal(
                    Kind.MOBILE_BLOCKED,
                    MOBILE_BLOCKED_TEXT,
                    MOBILE_BLOCKED_STEP,
                )
                Unreachable.SERVER_SILENT -> SignInRefusal(
                    Kind.SERVER_SILENT,
                    SERVER_SILENT_TEXT,
                    SERVER_SILENT_STEP,
                )
                Unreachable.OFFLINE -> SignInRefusal(
                    Kind.OFFLINE,
                    OFFLINE_TEXT,
                    OFFLINE_STEP,
                )
                // причина недоступности не задана: есть HTTP-статус — сервер отвечал,
                // иначе считаем, что нет сети
                null -> when {
                    // Both branches show error.reasonText, not a fixed message.
                    error.httpStatus != null -> SignInRefusal(Kind.SERVER_SILENT, error.reasonText, SERVER_SILENT_STEP)
                    else -> SignInRefusal(Kind.OFFLINE, error.reasonText, OFFLINE_STEP)
                }
            }
        }

        /**
         * The retry steps tell the user the code stays valid. Only REFUSED tells them to ask for a
         * new one.
         */
        private const val OFFLINE_TEXT = "Нет связи с сервером"
        private const val OFFLINE_STEP = "Код никуда не денется. Поймайте связь и нажмите " +
            "«Войти» ещё раз."

        private const val SERVER_SILENT_TEXT = "Сервер «Барка» не отвечает"
        private const val SERVER_SILENT_STEP = "Код никуда не денется. Нажмите «Войти» ещё " +
            "раз через пару минут. Не выйдет — позвоните администратору."

        private const val MOBILE_BLOCKED_TEXT = "Мобильный интернет не пускает к «Барку»"
        private const val MOBILE_BLOCKED_STEP = "Похоже, сейчас он открывает только разрешённые " +
            "сервисы. Подключитесь к вайфаю и нажмите «Войти» ещё раз, код никуда не денется."

        private const val REFUSED_STEP = "Код одноразовый и живёт трое суток. Попросите новый " +
            "у того, кто выдавал этот."
    }
}
