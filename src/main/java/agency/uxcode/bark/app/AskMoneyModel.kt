package agency.uxcode.bark.app

import agency.uxcode.bark.data.CategoryRow
import agency.uxcode.bark.money.AskMoneyFlow
import agency.uxcode.bark.money.MoneyInput
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/** "Запрос денег": запоминаемая категория, сумма в копейках и цель. */
class AskMoneyModel(private val deps: BarkDeps) {

    var categories: List<CategoryRow> by mutableStateOf(emptyList()); private set
    var chosen: CategoryRow? by mutableStateOf(null); private set
    var amount by mutableStateOf("")
    var purpose by mutableStateOf("")
    var isSent by mutableStateOf(false); private set
    var попрошено by mutableStateOf(0L); private set       // замороженная сумма чека (копейки)
    var вОчереди: Boolean? by mutableStateOf(null); private set   // null=считаем, true=в очереди, false=ушёл
    var problem: String? by mutableStateOf(null); private set   // отказ с причиной вместо "отправлено"

    suspend fun load() {
        categories = deps.repository.categories()
        // A remembered category wins; with an empty list chosen stays null, and ask() reports
        // that.
        chosen = deps.repository.lastCategory() ?: categories.firstOrNull()
    }

    fun choose(category: CategoryRow) { chosen = category }
    /**
     * Unlike choose(), this also stores the id in the repository.
     */
    suspend fun remember(category: CategoryRow) { chosen = category; deps.repository.rememberCategory(category.id) }

    suspend fun ask() {
        problem = null
        // Without an owner nothing is sent and no reason is shown, because problem was just reset.
        val owner = deps.ownerId() ?: return
        // справочник ещё не пришёл — не шлём, а говорим почему.
        val chosen = chosen ?: run { problem = "Не выбрано, на что просите. Справочник ещё не приехал — попробуйте позже."; return }
        val kopecks = MoneyInput.kopecks(amount)
        if (kopecks == null || kopecks <= 0) { problem = "Не разобрал сумму. Напишите цифрами, например 5 000."; return }
        when (AskMoneyFlow.ask(kopecks, chosen, purpose, owner, dao = deps.dao, outbox = deps.outbox)) {
            is AskMoneyFlow.Outcome.Queued -> {
                isSent = true
                // The sum is frozen before the amount field is cleared, so the confirmation still
                // shows what was sent.
                попрошено = kopecks
                amount = ""; purpose = ""
                // дать outbox-циклу попытаться отправить, и показать по счётчику,
                // что ушло, а что ещё ждёт в очереди.
                delay(700)
                // collect keeps ask() suspended for as long as the count flow emits; each new
                // count flips вОчереди, so the status follows the outbox.
                deps.outbox.pendingCount(owner).collect { вОчереди = it > 0 }
            }
            is AskMoneyFlow.Outcome.NothingToAsk -> problem = "Сумма должна быть больше нуля."
        }
    }
}
