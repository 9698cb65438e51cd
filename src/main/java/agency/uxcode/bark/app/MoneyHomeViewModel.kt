package agency.uxcode.bark.app

import agency.uxcode.bark.capture.ReceiptScan
import agency.uxcode.bark.data.BalanceSnapshotRow
import agency.uxcode.bark.data.CategoryRow
import agency.uxcode.bark.data.ClaimRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.MoneyOperationState
import agency.uxcode.bark.money.BalanceRefresh
import agency.uxcode.bark.money.DeviceStorage
import agency.uxcode.bark.money.HandoverFlow
import agency.uxcode.bark.money.MoneyRepository
import agency.uxcode.bark.money.ReceiptReadingService
import agency.uxcode.bark.money.ReceiptReadingToCard
import agency.uxcode.bark.money.ReportFlow
import agency.uxcode.bark.money.ReportOutcome
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.NetworkLink
import agency.uxcode.bark.net.reason
import agency.uxcode.bark.outbox.OutboxService
import agency.uxcode.bark.ui.IncomingTransferRow
import agency.uxcode.bark.ui.MoneyHomeState
import agency.uxcode.bark.ui.MoneyOperationRow
import agency.uxcode.bark.ui.MyRequestsRow
import agency.uxcode.bark.ui.ds.BarkOperationStatus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.io.File
import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * ViewModel главного экрана: баланс, входящие переводы, подтверждение чека
 * и очередь отправки.
 */
class MoneyHomeViewModel(
    private val repository: MoneyRepository,
    private val dao: MoneyDao,
    private val outbox: OutboxService,
    private val attachmentsDir: File,
    private val ownerId: () -> String?,
    private val isOnline: () -> Boolean = { true },
    private val rights: () -> MoneyRights = { MoneyRights.unknown },
    private val link: StateFlow<NetworkLink> = NetworkLink.current,
) : ViewModel() {

    /** Итог последней попытки перечитать баланс; null — попыток ещё не было. */
    private var lastRefresh: BalanceRefresh? = null

    /** Причина недоступности, замеченная при последней загрузке баланса. */
    private val loadSays = MutableStateFlow<BarkError.Unreachable?>(null)

    var state by mutableStateOf(MoneyHomeState())
        private set

    /** Какой слой открыт поверх экрана. */
    var layer: Layer? by mutableStateOf(null)
        private set

    /** Категория, выбранная на экране подтверждения; null — берём предложенную. */
    var confirmCategory: agency.uxcode.bark.data.CategoryRow? by mutableStateOf(null)
        private set

    /** Заголовок, прочитанный с фото; null — пока не прочитан. */
    var confirmTitle: String? by mutableStateOf(null)

    var isConfirming by mutableStateOf(false)
        private set

    /** Дата и время, прочитанные с фото; null — не прочитаны. */
    var confirmTimeText: String? by mutableStateOf(null)
        private set

    /** Подсказка под суммой карточки, пришедшая с прочитанным фото. */
    var confirmAmountHint: String? by mutableStateOf(null)
        private set

    /**
     * Время траты, как его вернуло чтение фото; уходит в отчёт вместе с чеком.
     * null — время не прочитано.
     */
    private var readSpentAt: String? = null

    /**
     * Токен текущей карточки подтверждения. Ответ чтения, пришедший после
     * закрытия карточки или для другого чека, отбрасывается.
     */
    private var captureToken: String? = null

    fun openCapture() { layer = Layer.Capture }
    // Clearing the token makes any photo read still in flight drop its result.
    fun closeLayer() { layer = null; captureToken = null }

    /**
     * Чек снят — открываем подтверждение и сбрасываем то, что было прочитано
     * для прошлого чека.
     */
    fun captured(scan: ReceiptScan, photo: ByteArray?, manualAmount: Long?) {
        layer = Layer.Confirm(scan, photo, manualAmount)
        confirmTitle = null
        confirmTimeText = null
        confirmAmountHint = null
        readSpentAt = null
        // Новый токен: ответ чтения для прошлой карточки сюда уже не попадёт.
        val token = UUID.randomUUID().toString()
        captureToken = token
        viewModelScope.launch {
            // Последняя выбранная статья, иначе первая из списка.
            confirmCategory = repository.lastCategory() ?: repository.categories().firstOrNull()
        }
        // Фото читаем, только если на чеке нет кода, фото есть и сеть доступна.
        val receipt = scan as? ReceiptScan.Receipt
        // A scan that is not a Receipt also passes the code test, so its photo is read too.
        if (receipt?.code == null && photo != null && isOnline()) {
            viewModelScope.launch { readReceipt(photo, token) }
        }
    }

    private suspend fun readReceipt(photo: ByteArray, token: String) {
        // Чтение не удалось — остаётся то, что уже было.
        val reading = runCatching { ReceiptReadingService.read(photo) }.getOrNull() ?: return
        // The token changes on every capture and is cleared by closeLayer, so a read that finishes
        // after either of these is dropped here.
        if (captureToken != token) return
        // Подтверждение могли закрыть, пока шло чтение.
        val waiting = layer as? Layer.Confirm ?: return
        val filled = ReceiptReadingToCard.apply(reading) ?: return
        // The read amount fills the card's amount only when none was typed before the read
        // finished. Scan and photo are kept by the copy.
        layer = waiting.copy(manualAmount = waiting.manualAmount ?: filled.amountKopecks)
        confirmTitle = filled.title
        confirmTimeText = filled.dayText
        confirmAmountHint = filled.hint
        readSpentAt = reading.spent_at
    }

    suspend fun categoriesForPicker(): List<agency.uxcode.bark.data.CategoryRow> =
        repository.categories()

    fun chooseCategory(category: agency.uxcode.bark.data.CategoryRow) {
        confirmCategory = category
        viewModelScope.launch { repository.rememberCategory(category.id) }
    }

    /** Сумму на карточке поправили руками. */
    fun refineAmount(kopecks: Long?) {
        val waiting = layer as? Layer.Confirm ?: return
        layer = waiting.copy(manualAmount = kopecks)
        // Подсказка относилась к прочитанной сумме — после правки она не к месту.
        confirmAmountHint = null
    }

    /**
     * Подтверждение чека: отчёт уходит через очередь отправки. Если чек уже был,
     * открывается слой дубля; иначе слой закрывается, баланс и статьи
     * перечитываются, а итог показывается сообщением на TOAST_MS.
     */
    fun confirm(layer: Layer.Confirm) {
        val owner = ownerId() ?: return
        // Повторное нажатие, пока идёт подтверждение, игнорируем.
        if (isConfirming) return
        isConfirming = true
        viewModelScope.launch {
            try {
                // Same fallback as in captured, because the category loaded there may not have
                // arrived yet.
                val category = confirmCategory
                    ?: repository.lastCategory()
                    ?: repository.categories().firstOrNull()
                val permit = repository.legalEntity()

                val itemTitle = confirmTitle ?: "Трата по чеку"
                val outcome = ReportFlow.report(
                    scan = layer.scan,
                    photo = layer.photo,
                    ownerId = owner,
                    categoryId = category?.id,
                    categoryTitle = category?.title,
                    legalEntityId = permit,
                    title = itemTitle,
                    manualAmountKopecks = layer.manualAmount,
                    spentAt = readSpentAt,
                    dao = dao,
                    outbox = outbox,
                    attachmentsDir = attachmentsDir,
                )

                if (outcome is ReportOutcome.Duplicate) {
                    // Чек не ушёл — показываем, когда он уже был.
                    this@MoneyHomeViewModel.layer = Layer.Duplicate(
                        firstSeenAt = outcome.firstSeenAt,
                        title = outcome.title,
                        claimLocalId = outcome.claimLocalId,
                    )
                    // On a duplicate, no balance is reloaded and no message is shown. The finally
                    // block still clears isConfirming.
                    return@launch
                }

                // The parameter named layer shadows the property, so the overlay is set through
                // this@MoneyHomeViewModel. A plain assignment would not compile, since the
                // parameter is a val.
                this@MoneyHomeViewModel.layer = null
                // После траты баланс перечитываем сразу.
                val исход = repository.refreshBalanceOutcome(ownerId = owner)
                rememberRefresh(исход)
                repository.refreshCategories()

                // Отказ сервера показываем его собственным текстом.
                if (исход is BalanceRefresh.Refused) state = state.copy(loadError = исход.text)

                state = withNetwork(state)

                val note = when (outcome) {
                    is ReportOutcome.Queued -> {
                        // Известную сумму сразу списываем с локального баланса.
                        val spent = layer.manualAmount
                            ?: (layer.scan as? ReceiptScan.Receipt)?.code?.sumKopecks
                        // Only a positive sum is taken off the local balance. Zero, a negative
                        // value, or a card with neither a typed amount nor a code sum leaves it as
                        // it is.
                        if (spent != null && spent > 0) {
                            dao.applyLocalSpend(spent)
                        }
                        "Принято. Отправлю сам."
                    }
                    is ReportOutcome.Draft -> "Записал черновиком: ${outcome.missing.joinToString(", ")}"
                    else -> ""
                }
                // For any other outcome the message is an empty string, not null.
                state = state.copy(toast = note)
            } finally {
                // isConfirming drops before the message delay, so another receipt can be confirmed
                // while the message is still shown.
                isConfirming = false
            }
            // The message is cleared TOAST_MS (4000 ms) after it is set.
            kotlinx.coroutines.delay(TOAST_MS)
            state = state.copy(toast = null)
        }
    }

    fun start() {
        val owner = ownerId()
        state = state.copy(rights = rights())

        viewModelScope.launch { adoptOwner(owner) }

        // Причина недоступности — из связи, очереди отправки и последней загрузки.
        viewModelScope.launch {
            // All three hold a current value, so the combined reason is produced right away and
            // again on every change in any of them.
            combine(link, outbox.waitingReason, loadSays, ::anyChange)
                .collect(NetworkStateCollector<Unit>(this@MoneyHomeViewModel))
        }

        viewModelScope.launch {
            repository.balance().collectLatest(::applyBalance)
        }

        // Claims, the pending count and the outbox start only when an owner is known. Balance and
        // network reasons are watched regardless.
        owner?.let { user ->
            viewModelScope.launch {
                dao.claimsFlow(user).collectLatest(::applyClaims)
            }

            viewModelScope.launch {
                outbox.pendingCount(user).collectLatest(::applyCount)
            }

            outbox.start(user)
        }

        // The first load runs after the collectors are launched.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            val исход = repository.refreshBalanceOutcome(ownerId = ownerId())
            rememberRefresh(исход)
            repository.refreshCategories()
            val requests = repository.incomingRequestCount()
            val transfers = repository.incomingTransfers(ownerId())
                .map { IncomingTransferRow(it.id, it.from_employee_name, it.amount) }

            // «Мои заявки» — только когда известен владелец.
            val owner = ownerId()
            val mine = owner
                ?.let { repository.myRequests(it) }
                ?.let { MyRequestsRow(it.awaiting, it.queued, it.failed, it.failedReason, it.failedKopecks, it.totalKopecks) }

            // Unlike confirm, refresh always writes refusedText, so a load that is not refused
            // clears an earlier refusal.
            val refused = исход as? BalanceRefresh.Refused
            val currentRights = rights()
            state = withNetwork(
                state.copy(
                    incomingTransfers = transfers,
                    incomingRequestsCount = requests,
                    myRequests = mine,
                    loadError = refused?.text,
                    rights = currentRights,
                )
            )
        }
    }

    private fun rememberRefresh(исход: BalanceRefresh) {
        lastRefresh = исход
        // Any outcome other than Missed, including Refused, resets the load reason to null, so a
        // stale unreachable reason stops feeding the network reason.
        loadSays.value = (исход as? BalanceRefresh.Missed)?.unreachable
    }

    /**
     * Дописать в состояние причину недоступности сети и текст на месте
     * неизвестного остатка.
     */
    private fun withNetwork(state: MoneyHomeState): MoneyHomeState {
        // A reason from the outbox wins over one from the last load. The link state is passed
        // separately.
        val было = link.value.reason(outbox.waitingReason.value ?: loadSays.value)
        val missed = lastRefresh
        // Без попытки загрузки текст на месте остатка не меняем.
        return state.copy(
            unknownReason = when {
                missed == null -> state.unknownReason
                state.onHandKopecks != null -> null
                missed is BalanceRefresh.Refused -> missed.text
                else -> noBalanceText(было)
            },
            unreachable = было,
            freshMissed = missed is BalanceRefresh.Missed,
        )
    }

    /** Принять входящий перевод: строка помечается как обрабатываемая. */
    fun acceptTransfer(id: String) {
        val owner = ownerId() ?: return
        // The row is marked before the request starts, so the list shows progress at once. An id
        // not in the list changes nothing.
        решается(id, true)
        viewModelScope.launch {
            acceptTransfer(id, owner)
        }
    }

    /** Отклонить входящий перевод с указанной причиной. */
    fun declineTransfer(id: String, reason: String) {
        val owner = ownerId() ?: return
        решается(id, true)
        viewModelScope.launch {
            declineTransfer(id, reason, owner)
        }
    }

    private fun решается(id: String, идёт: Boolean) {
        state = state.copy(
            incomingTransfers = state.incomingTransfers.map {
                if (it.id == id) it.copy(isDeciding = идёт) else it
            },
        )
    }

    /** Привязать хранилище устройства к владельцу, если он известен. */
    private suspend fun adoptOwner(owner: String?) {
        // With an unknown owner nothing is adopted, and storage stays as it is.
        if (owner != null) DeviceStorage.adopt(dao, owner, attachmentsDir)
    }

    /** Перенести снимок баланса на экран. */
    private fun applyBalance(row: BalanceSnapshotRow?) {
        // A null row clears all figures. The never-issued note shows only when notReported and issued
        // are both zero. inTransit shows only when positive.
        state = state.copy(
            onHandKopecks = row?.notReported,
            snapshotAt = row?.deviceTs,
            zeroReason = if (row != null && row.notReported == 0L && row.issued == 0L)
                "0 — вам ещё не выдавали денег под отчёт" else null,
            companyOwes = row?.companyOwes ?: false,
            inTransitOutKopecks = row?.inTransitOut?.takeIf { it > 0 }
        )
    }

    /** Перенести список заявок на экран. */
    private fun applyClaims(list: List<ClaimRow>) {
        // Replaces the whole list in the same order; an empty list clears the claims.
        state = state.copy(operations = list.map { it.toRow() })
    }

    /** Перенести число неотправленных записей на экран. */
    private fun applyCount(i: Int) {
        // Replaces the shown count outright rather than adding to it.
        state = state.copy(pendingCount = i)
    }

    /** Принять передачу. */
    private suspend fun acceptTransfer(id: String, owner: String) {
        HandoverFlow.confirm(id, owner, dao, outbox)
        // The handled transfer leaves the list locally before refresh runs, so it vanishes at once.
        state = state.copy(
            incomingTransfers = state.incomingTransfers.filterNot { it.id == id },
            toast = "Принято. Остаток обновится, как только сервер ответит."
        )
        refresh()
        delay(TOAST_MS)
        state = state.copy(toast = null)
    }

    /** Отказаться от передачи с причиной. */
    private suspend fun declineTransfer(id: String, reason: String, owner: String) {
        HandoverFlow.decline(id, reason, owner, dao, outbox)
        state = state.copy(
            incomingTransfers = state.incomingTransfers.filterNot { it.id == id },
            toast = "Отказ записан. Передавший увидит вашу причину."
        )
        refresh()
        // After four seconds the message clears, even if another message replaced it meanwhile.
        delay(TOAST_MS)
        state = state.copy(toast = null)
    }

    /** Значения не нужны: важен лишь сам факт изменения сети или ошибки. */
    private suspend fun anyChange(
        link: NetworkLink,
        waitingReason: BarkError.Unreachable?,
        loadReason: BarkError.Unreachable?
    ) {
    }

    /** Каждый уход и возврат сети перестраивает состояние экрана. */
    private class NetworkStateCollector<T>(private val model: MoneyHomeViewModel) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // The Unit value carries nothing; each emission reapplies withNetwork to the current
            // state.
            model.state = model.withNetwork(model.state)
        }
    }

    // Inside this extension, state resolves to the claim's own Int state, not the screen state,
    // because the ClaimRow receiver is found before the view model's property.
    private fun ClaimRow.toRow() = MoneyOperationRow(
        localId = localId,
        title = title,
        subtitle = categoryTitle,
        status = statusOf(state),
        // Траты показываем со знаком минус.
        amountKopecks = amountKopecks?.let { -kotlin.math.abs(it) },
        reason = blockedReason,
        deviceTs = deviceTs,
    )

    companion object {
        const val TOAST_MS = 4000L

        /** Текст на месте остатка, когда баланс загрузить не удалось. */
        internal fun noBalanceText(reason: BarkError.Unreachable?): String = when (reason) {
            null -> "Спрашиваем сервер."
            BarkError.Unreachable.OFFLINE ->
                "Нет связи. Покажем остаток, как только сервер ответит."
            BarkError.Unreachable.MOBILE_BLOCKED ->
                "Мобильный интернет не пускает к «Барку». Покажем остаток, как подключитесь к вайфаю."
            BarkError.Unreachable.SERVER_SILENT ->
                "Сервер «Барка» не отвечает. Покажем остаток, как только он ответит."
        }

        fun statusOf(state: Int): BarkOperationStatus = when (state) {
            MoneyOperationState.DRAFT_LOCAL -> BarkOperationStatus.Draft
            MoneyOperationState.QUEUED -> BarkOperationStatus.Sending
            MoneyOperationState.SENT -> BarkOperationStatus.AtFinance
            MoneyOperationState.ACCEPTED -> BarkOperationStatus.Accepted
            // Codes 4 and 7 both mean Rejected. 6, negatives and any other unlisted code show as
            // AtFinance.
            MoneyOperationState.REJECTED, MoneyOperationState.FAILED -> BarkOperationStatus.Rejected
            MoneyOperationState.RETURNED -> BarkOperationStatus.Returned
            else -> BarkOperationStatus.AtFinance
        }
    }

    /** Слой поверх главного экрана. */
    sealed interface Layer {
        data object Capture : Layer
        /**
         * As a data class, Confirm compares photo by array reference, not by content.
         */
        data class Confirm(val scan: ReceiptScan, val photo: ByteArray?, val manualAmount: Long?) : Layer
        /** Чек уже был. */
        data class Duplicate(val firstSeenAt: Long, val title: String, val claimLocalId: String? = null) : Layer
    }
}
