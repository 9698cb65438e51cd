/*
 * Runs a four-step notification check and exposes its progress as one Compose-observed State. The
 * steps are system permission, the phone's address on the server, a server test send, and arrival
 * on this phone. run drives проход, which moves each step through RUNNING to OK or FAILED via
 * идёт, готово and провалить. A failure stops the pass and marks the later steps SKIPPED, or
 * WAITING when the server asked for a pause. preview fills only the first two steps without
 * sending anything, and both entry points return at once while a run is in progress.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.app.PushRegistrar.Outcome
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.DeviceOut
import agency.uxcode.bark.net.DeviceTestItem
import agency.uxcode.bark.net.DeviceTestOut
import agency.uxcode.bark.push.PushArrivals
import agency.uxcode.bark.push.PushToken
import agency.uxcode.bark.ui.TimeText
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.CancellationException

/**
 * Пошаговая проверка уведомлений: разрешение телефона, адрес телефона на
 * сервере, отправка пробного уведомления и его приход на этот телефон.
 */
class NotificationCheck(
    private val registrar: PushRegistrar,
    private val readiness: () -> SystemNotifier.Readiness,
    private val deniedForever: suspend () -> Boolean,
    private val arrivals: PushArrivals,
    /** Пришло ли уведомление в шторку после указанного момента. */
    private val shownInShade: (sinceMs: Long) -> Boolean,
    private val vendorSleeps: () -> Boolean = { false },
    private val myDevices: suspend () -> List<DeviceOut> = { fetchMine() },
    private val sendTest: suspend () -> DeviceTestOut = { runDeviceTest() },
    private val now: () -> Long = { System.currentTimeMillis() },
    private val pause: suspend (Long) -> Unit = { kotlinx.coroutines.delay(it) },
    /** Сколько ждать прихода пробного уведомления. */
    private val waitMs: Long = ЖДАТЬ_МС,
    /** Шаг ожидания. */
    private val stepMs: Long = ШАГ_МС,
) {
    // Status of one step; word is the label shown for it. SKIPPED is set only by пропустить, on
    // steps after a failed one.
    enum class Mark(val word: String) {
        WAITING("Ждёт проверки"),
        RUNNING("Проверяю"),
        OK("Готово"),
        FAILED("Не вышло"),
        SKIPPED("Не проверялось"),
    }

    /** Действие, которое предлагается для исправления шага. */
    enum class Fix { ALLOW, OPEN_SETTINGS, OPEN_CHANNEL_SETTINGS, RETRY }

    data class Step(
        val title: String,
        val mark: Mark = Mark.WAITING,
        /** Что произошло. */
        val happened: String? = null,
        /** Что сделать дальше, если не вышло. */
        val todo: String? = null,
        val fix: Fix? = null,
        /** Пояснение к шагу без провала. */
        val note: String? = null,
    )

    // IDLE is used for fresh states and after preview, and RUNNING only during run. A 429 pause
    // also ends as FAILED and is told apart by State.isPause.
    enum class Verdict { IDLE, RUNNING, PASSED, FAILED }

    // Immutable snapshot of the check. Updates go through copy, so fields not named in a copy
    // carry over between steps.
    data class State(
        val steps: List<Step>,
        val verdict: Verdict = Verdict.IDLE,
        /** Общий итог проверки. */
        val headline: String? = null,
        /** Итог по другим телефонам пользователя. */
        val others: String? = null,
        /** Сколько секунд уже ждали прихода. */
        val waited: Int = 0,
        /** true, если сервер попросил подождать перед повтором (ответ 429). */
        val isPause: Boolean = false,
    ) {
        val isRunning get() = verdict == Verdict.RUNNING
    }

    // Starts with all four steps WAITING. Each change assigns a whole new State, which is what
    // lets Compose readers of state see the update.
    private val stateHolder = mutableStateOf(State(заготовка()))
    val state: State get() = stateHolder.value

    /** Показывает текущее положение без отправки пробного уведомления. */
    suspend fun preview() {
        // Leaves a running check untouched, so preview cannot overwrite a run's progress.
        if (state.isRunning) return
        val base = заготовка()
        val system = проверитьСистему()
        if (system != null) {
            // Step 0 failed, so steps 1 to 3 become SKIPPED with a note pointing to step 1.
            stateHolder.value = State(пропустить(base.set(0, system), после = 0))
            return
        }
        // Only reads the last registration and never calls ensure or the server. Steps 2 and 3
        // stay WAITING because they need a real send.
        var steps = base.set(0, Step(TITLES[0], Mark.OK))
        val sentBefore = registrar.lastSent()
        steps = if (sentBefore != null) {
            steps.set(1, Step(TITLES[1], Mark.OK,
                note = "Отправлен в ${TimeText.clockWithDay(sentBefore.at, now())}"))
        } else {
            steps.set(1, Step(TITLES[1], Mark.WAITING,
                note = "Ещё не отправлялся. Проверим по кнопке."))
        }
        // A bare State, so verdict returns to IDLE and any earlier headline, others or waited
        // value is cleared.
        stateHolder.value = State(steps)
    }

    suspend fun run() {
        if (state.isRunning) return
        // Reset before starting, so a previous run's headline, others summary and waited seconds
        // do not leak into this one.
        stateHolder.value = State(заготовка(), Verdict.RUNNING)
        try {
            проход()
        } catch (exc: CancellationException) {
            // Отмену пробрасываем дальше.
            stateHolder.value = State(заготовка())
            // The state is put back to the fresh list before rethrowing, so a cancelled run does
            // not leave the screen stuck at RUNNING.
            throw exc
        } catch (_: Exception) {
            // Любой другой сбой показываем как провал шага отправки.
            провалить(
                ШАГ_ОТПРАВИЛ_СЕРВЕР,
                Step(TITLES[ШАГ_ОТПРАВИЛ_СЕРВЕР], Mark.FAILED,
                    happened = "Проверка оборвалась из-за сбоя в самом приложении.",
                    todo = "Нажмите «Повторить». Если повторится, сообщите об этом студии.",
                    fix = Fix.RETRY),
            )
        }
    }

    // Each step returns early on failure, so a later step starts only after every earlier one
    // succeeded. Step 1 is marked OK inside шагАдреса, not here.
    private suspend fun проход() {
        идёт(ШАГ_РАЗРЕШЕНИЕ)
        val system = проверитьСистему()
        if (system != null) {
            провалить(ШАГ_РАЗРЕШЕНИЕ, system)
            return
        }
        готово(ШАГ_РАЗРЕШЕНИЕ)

        идёт(ШАГ_АДРЕС)
        val addressCase = шагАдреса()
        if (addressCase != null) {
            провалить(ШАГ_АДРЕС, addressCase)
            return
        }

        идёт(ШАГ_ОТПРАВИЛ_СЕРВЕР)
        // Taken before sendTest, so a notification that reaches the shade while the request is
        // still in flight still counts as arrived.
        val sentAt = now()
        // Only BarkError is handled here; any other exception reaches run, which reports it on
        // this same step.
        val sent = try {
            sendTest()
        } catch (exc: BarkError) {
            провалить(
                ШАГ_ОТПРАВИЛ_СЕРВЕР,
                провалСервера(exc),
                пауза = exc.httpStatus == 429,
            )
            return
        }
        // If the server's list lacks this phone, the address is re-registered with force, but the
        // step still fails and asks the user to retry.
        val mine = найтиСвой(sent.devices)
        if (mine == null) {
            // Сервер не узнал этот телефон: отправляем адрес заново.
            registrar.ensure(force = true)
            провалить(
                ШАГ_ОТПРАВИЛ_СЕРВЕР,
                Step(TITLES[ШАГ_ОТПРАВИЛ_СЕРВЕР], Mark.FAILED,
                    happened = "Сервер не нашёл этот телефон среди ваших устройств.",
                    todo = "Подождите десять секунд и нажмите «Проверить сейчас» " +
                        "ещё раз: телефон отправил адрес заново."),
            )
            return
        }
        // Set before the wasSent check, so the summary about other phones is shown even when the
        // send to this phone failed.
        stateHolder.value = state.copy(others = словаПроОстальные(
            sent.devices.filter { it.id != mine.id }))
        // The server's own message and next_action are shown as they come, without the punctuation
        // fix-up used in причина.
        if (!mine.wasSent) {
            провалить(ШАГ_ОТПРАВИЛ_СЕРВЕР,
                Step(TITLES[ШАГ_ОТПРАВИЛ_СЕРВЕР], Mark.FAILED,
                    happened = mine.message, todo = sent.next_action))
            return
        }
        готово(ШАГ_ОТПРАВИЛ_СЕРВЕР,
            "Служба уведомлений приняла отправку.")

        идёт(ШАГ_ПРИШЛО)
        val waitedFrom = now()
        var waited = 0L
        // Arrival is checked before the timeout in every round, so the probe made right after the
        // last pause still counts. With the defaults of 15000 and 500 ms this gives about 30
        // pauses. Elapsed time comes from now(), not from counting rounds, so slow pauses mean
        // fewer rounds.
        while (true) {
            val arrived = arrivals.probeArrived(sent.test_id) ||
                shownInShade(sentAt)
            if (arrived) {
                готово(ШАГ_ПРИШЛО, "Пробное уведомление дошло.")
                завершить(Verdict.PASSED,
                    "Уведомления работают: пробное пришло на этот телефон.")
                return
            }
            // The failure text derives seconds from waitMs, so 15000 ms is shown as 15 seconds.
            if (waited >= waitMs) {
                провалить(
                    ШАГ_ПРИШЛО,
                    Step(TITLES[ШАГ_ПРИШЛО], Mark.FAILED,
                        happened = "Сервер отправил, но на этот телефон за ${waitMs / 1000} секунд " +
                            "ничего не пришло.",
                        todo = советПоБатарее(),
                        fix = Fix.OPEN_SETTINGS),
                )
                return
            }
            pause(stepMs)
            // Ожидание показываем в секундах.
            waited = now() - waitedFrom
            // Whole seconds, rounded down: 7400 ms elapsed is shown as 7.
            stateHolder.value = state.copy(waited = (waited / 1000).toInt())
        }
    }

    // Returns null when notifications are ready, else a failed step 0. For PERMISSION_MISSING,
    // deniedForever picks OPEN_SETTINGS when the system dialog can no longer help, and ALLOW
    // otherwise.
    private suspend fun проверитьСистему(): Step? {
        val title = TITLES[ШАГ_РАЗРЕШЕНИЕ]
        return when (readiness()) {
            SystemNotifier.Readiness.READY -> null
            SystemNotifier.Readiness.TURNED_OFF -> Step(title, Mark.FAILED,
                happened = "Уведомления «Барка» выключены в настройках телефона.",
                todo = "Откройте настройки и включите уведомления для «Барка».",
                fix = Fix.OPEN_SETTINGS)
            SystemNotifier.Readiness.CHANNEL_OFF -> Step(title, Mark.FAILED,
                happened = "В настройках телефона выключена категория «Деньги и смена»: " +
                    "через неё идут сообщения и события.",
                todo = "Откройте настройки и включите эту категорию.",
                fix = Fix.OPEN_CHANNEL_SETTINGS)
            SystemNotifier.Readiness.PERMISSION_MISSING -> if (deniedForever()) {
                Step(title, Mark.FAILED,
                    happened = "Уведомления выключены в настройках телефона.",
                    todo = "Откройте настройки и включите уведомления для «Барка».",
                    fix = Fix.OPEN_SETTINGS)
            } else {
                Step(title, Mark.FAILED,
                    happened = "Телефон не разрешил «Барку» показывать уведомления.",
                    todo = "Нажмите «Разрешить» и подтвердите в окне телефона.",
                    fix = Fix.ALLOW)
            }
        }
    }

    // Returns null after marking step 1 OK itself, or a failed Step for the caller to record. An
    // UpToDate outcome is double-checked against the server's device list before it is trusted.
    private suspend fun шагАдреса(): Step? {
        var outcome = registrar.ensure()
        var rescuedNote: String? = null
        // Адрес считается актуальным, только если сервер знает этот телефон.
        if (outcome == Outcome.UpToDate) {
            // A missing deviceId also forces re-registration, as does a deviceId absent from the
            // server's list.
            val myId = registrar.lastSent()?.deviceId
            val mine = try {
                // A BarkError from the device list fails the step at once, before any forced
                // re-send.
                myDevices()
            } catch (failed: BarkError) {
                return провалАдреса(failed)
            }
            if (myId == null || mine.none { it.id == myId }) {
                // The forced outcome replaces the original one, so if this re-send fails, the
                // failure branches below report it.
                outcome = registrar.ensure(force = true)
                rescuedNote = "Сервер потерял адрес этого телефона, отправили заново."
            }
        }

        if (outcome is Outcome.Sent || outcome == Outcome.UpToDate) {
            val last = registrar.lastSent()
            // The rescue note takes priority over the last send time. If neither exists, the step
            // is OK with no note.
            val when_ = rescuedNote ?: last?.at?.let {
                "Отправлен в ${TimeText.clockWithDay(it, now())}"
            }
            готово(ШАГ_АДРЕС, when_)
            return null
        }
        return when (outcome) {
            Outcome.NotSignedIn -> Step(TITLES[ШАГ_АДРЕС], Mark.FAILED,
                happened = "Вы не вошли в «Барк».",
                todo = "Войдите и откройте проверку ещё раз.")
            Outcome.NotAllowed -> Step(TITLES[ШАГ_АДРЕС], Mark.FAILED,
                happened = "Телефон перестал показывать уведомления «Барка».",
                todo = "Нажмите «Повторить»: проверка начнётся с разрешения.",
                fix = Fix.RETRY)
            is Outcome.NoAddress -> {
                // NotConfigured and NoGoogleServices get fixed explanations; every other token
                // kind falls to the generic message.
                val (happened, todo) = when (outcome.token) {
                    PushToken.NotConfigured ->
                        "В этой версии «Барка» не подключена служба уведомлений Google." to
                            "Сообщите об этом студии."
                    PushToken.NoGoogleServices ->
                        "На этом телефоне нет сервисов Google, поэтому уведомления " +
                            "на заблокированный экран не придут." to
                            "Сообщения и звонки приходят, пока «Барк» открыт."
                    else -> "Телефон не получил адрес от Google." to
                        "Проверьте связь и нажмите «Повторить»."
                }
                // A retry button is offered only for a Failed token; the other cases have no fix
                // action.
                Step(TITLES[ШАГ_АДРЕС], Mark.FAILED, happened = happened, todo = todo,
                    fix = if (outcome.token is PushToken.Failed) Fix.RETRY else null)
            }
            is Outcome.Failed -> провалАдреса(outcome.error)
            is Outcome.Sent, Outcome.UpToDate -> null
        }
    }

    // Address-step failure built from причина, always with a retry action.
    private fun провалАдреса(ошибка: BarkError): Step {
        val (happened, todo) = причина(ошибка)
        return Step(TITLES[ШАГ_АДРЕС], Mark.FAILED,
            happened = happened, todo = todo, fix = Fix.RETRY)
    }

    // A 429 returns a WAITING step rather than FAILED; проход passes пауза so that провалить keeps
    // the later steps waiting.
    private fun провалСервера(ошибка: BarkError): Step {
        // На 429 проверка только что была: это ожидание, а не провал.
        if (ошибка.httpStatus == 429) {
            return Step(TITLES[ШАГ_ОТПРАВИЛ_СЕРВЕР], Mark.WAITING,
                note = "Подождите десять секунд. Проверка только что была.")
        }
        val (happened, todo) = причина(ошибка)
        return Step(TITLES[ШАГ_ОТПРАВИЛ_СЕРВЕР], Mark.FAILED,
            happened = happened, todo = todo, fix = Fix.RETRY)
    }

    // Network-level reasons take priority and return fixed texts. Otherwise the server's reason
    // and next action are used, each ending with punctuation, and the next action is capitalised
    // first.
    private fun причина(ошибка: BarkError): Pair<String, String> {
        ошибка.unreachable?.let { kind ->
            return when (kind) {
                BarkError.Unreachable.OFFLINE ->
                    "Нет связи с интернетом." to
                        "Подключитесь к вайфаю или мобильной сети и нажмите «Повторить»."
                BarkError.Unreachable.MOBILE_BLOCKED ->
                    "Мобильный интернет не пускает к «Барку»." to
                        "Подключитесь к вайфаю и нажмите «Повторить»."
                BarkError.Unreachable.SERVER_SILENT ->
                    "Сервер «Барка» не отвечает." to
                        "Подождите минуту и нажмите «Повторить»."
            }
        }
        val happened = сТочкой(ошибка.reasonText)
        val todo = ошибка.nextAction?.replaceFirstChar { it.uppercaseChar() }
            ?.let(::сТочкой) ?: "Нажмите «Повторить» через минуту."
        return happened to todo
    }

    // Trailing spaces are dropped, and a period is added unless the text already ends in '.', '!'
    // or '?'. For example, "abc " becomes "abc.", while "done!" stays as it is.
    private fun сТочкой(слова: String): String {
        val trimmed = слова.trimEnd()
        return if (trimmed.endsWith('.') || trimmed.endsWith('!') || trimmed.endsWith('?')) {
            trimmed
        } else {
            "$trimmed."
        }
    }

    // Свой телефон узнаётся по последнему отправленному deviceId.
    private suspend fun найтиСвой(устройства: List<DeviceTestItem>): DeviceTestItem? {
        // Matching relies on the deviceId from the registrar's last send. If that record no longer
        // matches the server, no item is found, and проход re-sends the address.
        val mine = registrar.lastSent()?.deviceId
        return устройства.firstOrNull { it.id == mine }
    }

    private fun словаПроОстальные(остальные: List<DeviceTestItem>): String? {
        // Null when there are no other phones, so State.others stays empty. With three others and
        // two sent, the count reads 2 of 3.
        if (остальные.isEmpty()) return null
        val sent = остальные.count { it.wasSent }
        return "Другие ваши телефоны: отправлено на $sent из ${остальные.size}."
    }

    // When vendorSleeps reports true, the advice adds the autostart and battery-settings
    // instructions.
    private fun советПоБатарее(): String = if (vendorSleeps()) {
        "Проверьте, что телефон в сети, а для «Барка» разрешены уведомления " +
            "и работа в фоне. Включите «Автозапуск» и в разделе «Батарея» " +
            "выберите «Без ограничений»."
    } else {
        "Проверьте, что телефон в сети, а для «Барка» разрешены уведомления " +
            "и работа в фоне."
    }

    private fun идёт(номер: Int) {
        // The step is replaced by a fresh RUNNING Step, dropping any note or failure text it had.
        stateHolder.value = state.copy(
            steps = state.steps.set(номер, Step(TITLES[номер], Mark.RUNNING)))
    }

    private fun готово(номер: Int, note: String? = null) {
        // Like идёт, this builds a new Step, so only the given note survives.
        stateHolder.value = state.copy(
            steps = state.steps.set(номер, Step(TITLES[номер], Mark.OK, note = note)))
    }

    // Also sets verdict FAILED and a headline. With пауза, the headline asks the user to wait and
    // isPause turns on.
    private fun провалить(номер: Int, шаг: Step, пауза: Boolean = false) {
        // При паузе следующие шаги ждут проверки, иначе помечаются пропущенными.
        val шаги = if (пауза) {
            state.steps.set(номер, шаг).mapIndexed { i, s ->
                if (i > номер) Step(TITLES[i], Mark.WAITING) else s
            }
        } else {
            // Failing step 1 here makes steps 2 and 3 SKIPPED with a note naming step 2, because
            // после + 1 converts the index to a human number.
            пропустить(state.steps.set(номер, шаг), после = номер)
        }
        stateHolder.value = state.copy(
            steps = шаги,
            verdict = Verdict.FAILED,
            headline = if (пауза) "Подождите десять секунд" else "Уведомления пока не доходят",
            isPause = пауза,
        )
    }

    private fun завершить(вердикт: Verdict, слова: String) {
        // Only verdict and headline change; the steps were already set by the caller.
        stateHolder.value = state.copy(verdict = вердикт, headline = слова)
    }

    // Шаги после проваленного помечаются как непроверенные.
    private fun пропустить(шаги: List<Step>, после: Int): List<Step> =
        шаги.mapIndexed { i, step ->
            if (i > после) Step(TITLES[i], Mark.SKIPPED,
                note = "Сначала исправьте шаг ${после + 1}.") else step
        }

    private fun List<Step>.set(номер: Int, шаг: Step): List<Step> =
        mapIndexed { i, s -> if (i == номер) шаг else s }

    companion object {
        /**
         * The order of TITLES must match the ШАГ_ constants below, because steps are addressed by
         * these indices everywhere.
         */
        val TITLES = listOf(
            "Телефон разрешил уведомления",
            "Телефон сообщил «Барку» свой адрес",
            "Сервер отправил",
            "Пришло на этот телефон")

        const val ШАГ_РАЗРЕШЕНИЕ = 0
        const val ШАГ_АДРЕС = 1
        const val ШАГ_ОТПРАВИЛ_СЕРВЕР = 2
        const val ШАГ_ПРИШЛО = 3

        /**
         * Default total wait for the test notification to arrive.
         */
        const val ЖДАТЬ_МС = 15_000L

        /**
         * Default pause between arrival checks.
         */
        const val ШАГ_МС = 500L

        /**
         * A fresh list of four WAITING steps, one per title.
         */
        private fun заготовка(): List<Step> = TITLES.map { Step(it) }
    }
}
