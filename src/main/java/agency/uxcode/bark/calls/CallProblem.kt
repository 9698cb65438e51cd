package agency.uxcode.bark.calls

import agency.uxcode.bark.net.BarkError

/**
 * Беда звонка, названная по-русски и с ответом на «и что теперь».
 */
data class CallProblem(
    val text: String,
    /** true, когда лечение лежит в настройках телефона. */
    val opensSettings: Boolean = false,
) {
    companion object {
        /** Текст беды по ошибке; [again] — призыв повторить попытку. */
        fun from(error: Throwable, again: String): CallProblem {
            // A non-BarkError, or a BarkError with no unreachable reason, falls into the null
            // branch.
            val text = when ((error as? BarkError)?.unreachable) {
                BarkError.Unreachable.OFFLINE ->
                    "Нет связи с интернетом. $again, когда связь появится."
                BarkError.Unreachable.MOBILE_BLOCKED ->
                    "Мобильный интернет не пускает к «Барку». Подключитесь к вайфаю. $again."
                BarkError.Unreachable.SERVER_SILENT ->
                    "Сервер «Барка» не отвечает. $again через минуту."
                // Uses humanText with a full stop added. If that is absent, it falls back to a
                // generic app failure that ends with [again].
                null ->
                    (error as? BarkError)?.humanText?.let { "$it." } ?: "Сбой в приложении. $again."
            }
            // opensSettings stays false: network and app failures are not cured in phone settings.
            return CallProblem(text)
        }

        /** Микрофон (и камера) не отданы — лечится в настройках. */
        fun microphoneRefused(video: Boolean): CallProblem = CallProblem(
            text = if (video) {
                "Без доступа к камере и микрофону звонок не состоится: собеседник вас не увидит и не услышит."
            } else {
                "Без доступа к микрофону звонок не состоится: собеседник вас не услышит."
            },
            opensSettings = true,
        )
    }
}
