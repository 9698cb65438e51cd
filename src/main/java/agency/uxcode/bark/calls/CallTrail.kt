package agency.uxcode.bark.calls

import agency.uxcode.bark.diag.DiagLog

/**
 * Учёт стадий звонка по id звонка.
 *
 * Каждая стадия звонка пишет себя через [record]; запись уходит и в [DiagLog].
 */
object CallTrail {

    /** Стадии звонка. */
    enum class Step(val слово: String) {
        /**
         * Steps are listed in a call's usual course. steps() returns recording order, not this
         * order.
         */
        CREATED("звонок создан"),
        RINGING("идёт вызов"),
        INCOMING("входящий показан"),
        ACCEPTED("принят"),
        PASS("пропуск получен"),
        JOINED("вошли в комнату"),
        MEDIA("пошли данные"),
        ENDED("звонок снят"),
    }

    /** Леджер: id звонка → шаги, в порядке записи. */
    private val записи = mutableListOf<Pair<String, Step>>()

    /** Записывает шаг звонка и пишет его в журнал. */
    @Synchronized
    fun record(step: Step, callId: String) {
        // Entries are only appended and never deduplicated, so a repeated step shows twice in
        // steps(). Only clear() shrinks the list.
        записи += callId to step
        DiagLog.write("[Звонок $callId] ${step.слово}")
    }

    /** Шаги данного звонка по порядку записи. */
    @Synchronized
    fun steps(callId: String): List<Step> =
        записи.filter { it.first == callId }.map { it.second }

    /** Забывает все записи. */
    @Synchronized
    fun clear() {
        // Steps of calls still in progress are dropped too. Lines already written to DiagLog
        // remain.
        записи.clear()
    }
}
