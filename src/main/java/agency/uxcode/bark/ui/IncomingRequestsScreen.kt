/*
 * Shows the cash requests addressed to the user and lets them issue or reject each one. The list
 * area shows one of four things: the reject form, two skeleton rows while loading, an empty state,
 * or one card per request. IncomingRequestsScreen holds the reject-form state, meaning which
 * request is being rejected, the reason text and its error, and passes RequestCard and RejectForm
 * callbacks that change it. The caller owns the data and performs the actual issue and reject
 * actions. Each card's balance line comes from остатокСловами, using the person from подотчёт and
 * the fresh balance from свежиеОстатки, both looked up by requester_employee_id.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.AccountablePerson
import agency.uxcode.bark.money.CashRequest
import agency.uxcode.bark.money.DeviceMoment
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDecisionButtons
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkHintStage
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField
import agency.uxcode.bark.ui.ds.barkHint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

/**
 * Входящие заявки на деньги: сумма, кто и на что просит. «Выдать» отдаёт заявку в [onIssue];
 * «Отказать» открывает форму, где причина обязательна (не короче трёх символов), и только
 * затем вызывает [onReject].
 */
@Composable
fun IncomingRequestsScreen(
    requests: List<CashRequest>,
    /** Подотчётные лица по id сотрудника — для строки остатка под заявкой. */
    подотчёт: Map<String, AccountablePerson> = emptyMap(),
    /** Свежий остаток просящего по id сотрудника; если есть, показывается вместо остатка из [подотчёт]. */
    свежиеОстатки: Map<String, Long> = emptyMap(),
    isLoading: Boolean,
    busyId: String?,
    problem: String?,
    done: String?,
    onIssue: (CashRequest) -> Unit,
    onReject: (CashRequest, String) -> Unit,
    onBack: () -> Unit,
) {
    // A non-null value replaces the whole list area with RejectForm for that request. The state is
    // kept with remember, so it survives recomposition but not recreation of the activity.
    var rejecting by remember { mutableStateOf<CashRequest?>(null) }
    var reason by remember { mutableStateOf("") }
    // Set only by a failed confirm. Every keystroke and a cancel clear it, so after a failed
    // confirm the reason must change before confirming can succeed.
    var reasonError by remember { mutableStateOf<String?>(null) }

    Surface(Modifier.fillMaxSize(), color = BarkColors.bg) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                horizontalAlignment = Alignment.Start,
            ) {
                BarkBackBar(onBack = onBack)
                Text("У вас просят", style = BarkText.title, color = BarkColors.textStrong)

                // The two alerts can appear together. They stay above whichever branch is chosen
                // below, including the reject form.
                if (problem != null) BarkAlert(Bark.Tone.Error, "Не получилось", problem)
                if (done != null) BarkAlert(Bark.Tone.Success, "Выдано", done)

                // The delegated state is copied into a local val so the when branch can smart-cast
                // it. The onConfirm lambda then captures this exact request rather than rereading
                // the state.
                val reject = rejecting
                when {
                    reject != null -> RejectForm(
                        request = reject,
                        reason = reason,
                        reasonError = reasonError,
                        onReason = { reason = it; reasonError = null },
                        onCancel = { rejecting = null; reason = ""; reasonError = null },
                        onConfirm = {
                            if (reason.trim().length < 3) {
                                // Length is counted after trimming, so "  ab  " fails with 2
                                // characters and "abc" passes. The same trimmed text is what
                                // onReject receives.
                                reasonError = "Напишите, почему не выдаём"
                            } else {
                                // Один вызов, без «вы уверены?».
                                onReject(reject, reason.trim())
                                // Closing the form returns to the list. The rejected request stays
                                // in requests until the caller drops it.
                                rejecting = null
                                reason = ""
                            }
                        },
                    )

                    // Пока идёт загрузка, а заявок ещё нет, — заглушки вместо «заявок нет»:
                    // пустота здесь значит «их точно нет».
                    isLoading && requests.isEmpty() -> {
                        // The number of placeholders is fixed at two and does not depend on how
                        // many requests are expected.
                        BarkSkeletonRow(index = 0)
                        BarkSkeletonRow(index = 1)
                    }

                    // Reached only when the list is empty and not loading, so this state means
                    // there really are no requests.
                    requests.isEmpty() -> BarkEmptyState(
                        title = "Заявок пока нет",
                        body = "Заявка — это когда денег не хватает и их просят у вас.",
                        art = BarkEmptyArt.Requests,
                    )

                    else -> requests.forEachIndexed { index, r ->
                        // Имя приносит сам запрос; по id сотрудника берём человека и его свежий остаток.
                        val requester = r.requester_employee_id?.let { подотчёт[it] }
                        // This is null when the request has no employee id or the map has no entry
                        // for it. In that case остатокСловами falls back to the person's
                        // unconfirmed balance.
                        val requestersBalance = r.requester_employee_id?.let { свежиеОстатки[it] }
                        // isBusy is true only for the card whose id equals busyId. Only that card
                        // shows loading on both its buttons; the other cards stay clickable. Only
                        // the first card carries the IncomingRequest hint anchor.
                        RequestCard(
                            request = r,
                            person = requester,
                            balance = requestersBalance,
                            isBusy = busyId == r.id,
                            onIssue = { onIssue(r) },
                            onReject = { rejecting = r; reason = "" },
                            modifier = if (index == 0) Modifier.barkHint(BarkHint.IncomingRequest) else Modifier,
                        )
                    }
                }
            }
            // Drawn after the Column inside the Box, so it sits on top at the bottom centre and
            // does not scroll with the list.
            BarkHintStage(Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * Остаток подотчёта словами: сколько за человеком числится и сколько дней он не отчитывается.
 * [остатокПосле], если задан, берётся вместо неподтверждённого остатка из баланса.
 */
fun остатокСловами(человек: AccountablePerson, остатокПосле: Long? = null): String {
    // An explicit остатокПосле wins even when it is 0. For example, 0 against an unconfirmed
    // balance of 3000 gives "за ним ничего не числится". A missing balance counts as 0.
    val остаток = остатокПосле ?: (человек.balance?.unconfirmed_balance ?: 0L)
    // Negative values also produce the "nothing owed" text, so a debt in the other direction is
    // never shown here.
    if (остаток <= 0) return "за ним ничего не числится"

    // The days tail is added only for a positive count. plural picks one of the three word forms
    // for the count.
    val дней = человек.oldest_unreported_days
    val хвост = if (дней != null && дней > 0) {
        "не отчитывается ${plural(дней, "день", "дня", "дней")}"
    } else {
        null
    }
    // With no tail the result is just the amount phrase; otherwise the two parts are joined with "
    // · ".
    return listOfNotNull("за ним ${MoneyFormat.moneyWithSign(остаток)}", хвост).joinToString(" · ")
}

/**
 * Draws one request card. The issue and reject actions come in as ready lambdas already bound to
 * this request by the screen.
 */
@Composable
private fun RequestCard(
    request: CashRequest,
    person: AccountablePerson? = null,
    balance: Long? = null,
    isBusy: Boolean,
    onIssue: () -> Unit,
    onReject: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BarkCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap), horizontalAlignment = Alignment.Start) {
            // Сумма заявки — крупно.
            BarkMoney(BarkMoneyValue.Known(request.amount), scale = BarkMoneyScale.Prominent)
            // A placeholder label is used when the request carries no name. The reject form uses
            // the same fallback.
            Text(request.requester_name ?: "Просящий", color = BarkColors.textStrong, style = BarkText.label)
            Text(request.purpose, color = BarkColors.textSub, style = BarkText.caption)

            // Где и когда попросили.
            val момент = DeviceMoment.millis(request.created_at)
            // When created_at cannot be parsed, the day part drops out and only the site remains.
            val день = момент?.let { TimeText.dayAndClock(it) }
            val пришла = listOfNotNull(request.site_name, день).joinToString(" · ")
            // When both the site and the time are missing, the joined string is empty and the
            // whole line is skipped.
            if (пришла.isNotEmpty()) Text(
                пришла,
                color = BarkColors.textSub,
                style = BarkText.caption,
            )

            // Рядом с «Выдать» и «Отказать» — остаток просящего; сверх мягкого лимита строка красная.
            val остаток = person?.let { остатокСловами(it, balance) }
            // The line turns red only when over_soft_limit is exactly true; null is treated like
            // false.
            if (остаток != null) Text(
                остаток,
                color = if (person?.over_soft_limit == true) BarkColors.error else BarkColors.textSub,
                style = BarkText.caption,
            )

            // Две кнопки рядом, поровну по ширине.
            BarkDecisionButtons(
                leading = {
                    BarkButton("Выдать", size = BarkButtonSize.Large, loading = isBusy, onClick = onIssue, modifier = Modifier.weight(1f))
                },
                trailing = {
                    BarkButton("Отказать", kind = BarkButtonKind.Stroke, size = BarkButtonSize.Large, loading = isBusy, onClick = onReject, modifier = Modifier.weight(1f))
                },
            )
        }
    }
}

/**
 * Has no state of its own: the text, the error and all decisions come from the screen. The confirm
 * button only reports the tap, and validation happens in the screen's onConfirm.
 */
@Composable
private fun RejectForm(
    request: CashRequest,
    reason: String,
    reasonError: String?,
    onReason: (String) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    BarkCard(title = "Почему не выдаём") {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap), horizontalAlignment = Alignment.Start) {
            Text(
                "${request.requester_name ?: "Просящий"} просит ${MoneyFormat.moneyWithSign(request.amount)}",
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
            // The error hint replaces the help hint while reasonError is set, and the help hint
            // comes back once typing clears it.
            BarkTextField(
                value = reason,
                onValueChange = onReason,
                label = "Причина",
                placeholder = "например: выдам завтра, сегодня нет наличных",
                hint = reasonError?.let {
                    BarkFieldHint.Error(it, "Человек прочитает это как есть")
                } ?: BarkFieldHint.Help("Её прочитает тот, кто просил"),
                singleLine = false,
            )
            // Unlike the card buttons, this button has no loading state, and the form closes as
            // soon as onReject is called.
            BarkButton("Отказать", size = BarkButtonSize.Large, onClick = onConfirm)
            BarkButton("Передумал", kind = BarkButtonKind.Stroke, size = BarkButtonSize.Large, onClick = onCancel)
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun IncomingRequestsPreview() {
    // No подотчёт map is passed, so the preview cards show no balance line.
    BarkTheme { IncomingRequestsScreen(DemoBus.demoRequests(), isLoading = false, busyId = null, problem = null, done = null, onIssue = {}, onReject = { _, _ -> }, onBack = {}) }
}

/** Заявки для превью: одна на топливо, одна на хозяйственные расходы. */
private object DemoBus {
    /**
     * Builds a new list on each call. Both requests have employee ids, but nothing in the preview
     * maps those ids to people.
     */
    fun demoRequests(): List<CashRequest> = listOf(
        CashRequest(
            id = "1",
            requester_employee_id = "e1",
            requester_name = "Орлова Т.",
            site_name = "Офис Сургут",
            category_title = "Топливо",
            amount = 500000,
            purpose = "солярка на неделю, до пятницы не дотянем",
        ),
        CashRequest(
            id = "2",
            requester_employee_id = "e2",
            requester_name = "Климов А.",
            site_name = "Новый Уренгой, промплощадка",
            category_title = "Хозяйственные расходы",
            amount = 128000,
            purpose = "перчатки и мешки для мусора",
        ),
    )
}
