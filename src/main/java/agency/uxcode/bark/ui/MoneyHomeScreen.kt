/*
 * Draws the money tab from a ready MoneyHomeState. MoneyHomeScreen stacks a header, the on-hand
 * balance with its explanation lines, action buttons gated by MoneyRights, transfer and request
 * cards, a management card and the operations feed. Plain non-composable functions such as
 * staleNote, waitingBanner, pendingPhrase and myRequestsSubtitle build the Russian texts from
 * state. Balance and staleNote call waitingBanner with the same pendingCount and unreachable
 * values, so the stale note can avoid repeating a reason the banner already gives. Button and row
 * taps leave only through the callback parameters; StartupMark, ХодОтправки.доли and
 * LocalГлавныеКнопки are the only outside state touched.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.MoneyRights
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.diag.StartupMark
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.outbox.ХодОтправки
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkOperationStatus
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTopAction
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkListRow
import agency.uxcode.bark.ui.ds.BarkSectionHeader
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkStatusBadge
import agency.uxcode.bark.ui.ds.BarkTopBar
import agency.uxcode.bark.ui.ds.BarkHintStage
import agency.uxcode.bark.ui.ds.BARK_HINT_RING_PADDING
import agency.uxcode.bark.ui.ds.barkHint
import agency.uxcode.bark.ui.ds.свежаяПодсветка

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.tooling.preview.Preview

/**
 * Generic stale-balance text. staleNote uses it when a waiting banner already names the connection
 * problem, and when no unreachable reason is known.
 */
private const val FRESH_MISSED = "Свежий остаток не пришёл. Показываю последний известный."

/**
 * «Деньги» = баланс на руках: большое число + короткие действия + лента операций.
 */
@Composable
fun MoneyHomeScreen(
    state: MoneyHomeState,
    onReport: () -> Unit,
    onAskMoney: () -> Unit,
    onOpenOperation: (localId: String) -> Unit,
    onOpenRequests: () -> Unit,
    onOpenProfile: () -> Unit,
    onAcceptTransfer: (transferId: String) -> Unit = {},
    onDeclineTransfer: (transferId: String) -> Unit = {},
    /** Не-null показывает «Расчётный лист», если он положен. */
    onOpenPayslip: (() -> Unit)? = null,
    /** Не-null показывает в шапке кнопку уведомлений. */
    onOpenNotifications: (() -> Unit)? = null,
    unreadNotifications: Int = 0,
    onHandover: (() -> Unit)? = null,
    /** Имя для кружка профиля в шапке. */
    faceName: String? = null,
    /** Аватарка для кружка профиля. */
    faceFileId: String? = null,
    media: MediaCache? = null,
) {
    // The effect sits inside the condition, so it first launches when a balance value is present.
    // If onHandKopecks goes back to null, the effect leaves composition, and it launches again
    // when a value returns.
    if (state.onHandKopecks != null) {
        LaunchedEffect(Unit) { StartupMark.balanceShown() }
    }
    // The scroll state is created here so that Actions can report its current offset together with
    // the button column's position.
    val scroll = rememberScrollState()
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // BarkHintStage is placed after the content column in this Box, so it draws on top of the
        // scrolling content, anchored to the bottom.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
        // The header is outside the scrolling column, so it stays fixed while the balance and feed
        // scroll beneath it.
        Header(unreadNotifications, onOpenNotifications, onOpenProfile, faceName, faceFileId, media)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(horizontal = Bark.Space.screenH)
                .padding(top = BARK_HINT_RING_PADDING),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
        ) {
            // A non-null toast shows as a success alert above the balance. Its body says the
            // figure below already accounts for the spend, so it is meant to follow a recorded
            // expense.
            state.toast?.let {
                BarkAlert(
                    tone = Bark.Tone.Success,
                    title = it,
                    body = "Число внизу уже с учётом этой траты.",
                )
            }

            // When the rights allow no money at all, the balance and action buttons are replaced
            // by the empty state. Later checks also hide the handover row and the operations feed
            // in this case.
            if (state.rights.hasNoMoneyAtAll) {
                // Отдельный экран без баланса.
                NoMoneyForYou(hasPayslip = state.rights.maySeePayslip)
            } else {
                // The wrapper Box exists only to carry the BarkHint.Balance anchor across the full
                // width around the balance block.
                Box(modifier = Modifier.fillMaxWidth().barkHint(BarkHint.Balance), contentAlignment = Alignment.TopStart) { Balance(state) }
                Actions(
                    rights = state.rights,
                    onReport = onReport,
                    onAskMoney = onAskMoney,
                    прокрутка = scroll,
                )
            }

            // Each pending incoming transfer gets its own card, in the order of
            // state.incomingTransfers. An empty list adds nothing.
            state.incomingTransfers.forEach { row ->
                IncomingTransfer(row, onAcceptTransfer, onDeclineTransfer)
            }

            // The in-transit card appears only while an outgoing handover amount is set. A zero
            // amount that is not null would still show.
            state.inTransitOutKopecks?.let { InTransit(it) }

            // The requests row needs both the right to decide and at least one incoming request. A
            // positive count without mayDecideRequests stays hidden.
            if (state.rights.mayDecideRequests && state.incomingRequestsCount > 0) {
                RequestsRow(state.incomingRequestsCount, onOpenRequests)
            }

            // Свои просьбы — только если есть что показать.
            state.myRequests
                ?.takeIf { it.awaiting + it.queued + it.failed > 0 }
                ?.let { MyRequestsRow(it) }

            // Передача сменщику и расчётный лист — одной карточкой с разделителями.
            val managementRows = listOfNotNull<@Composable () -> Unit>(
                onHandover?.takeIf { state.rights.mayTransfer && !state.rights.hasNoMoneyAtAll }?.let {
                    { HandoverRow(onOpen = it) }
                },
                onOpenPayslip?.takeIf { state.rights.maySeePayslip }?.let {
                    { PayslipRow(onOpen = it) }
                },
            )
            // managementRows holds composable lambdas, and entries whose callback or right is
            // missing are dropped as nulls. The card is drawn only when at least one row survives.
            if (managementRows.isNotEmpty()) {
                BarkCard {
                    // The divider goes before every row except the first, so two rows get exactly
                    // one divider and a single row gets none.
                    managementRows.forEachIndexed { i, row ->
                        if (i > 0) BarkDivider(inset = true)
                        row()
                    }
                }
            }

            // The feed is skipped entirely for users with no money rights, which matches the empty
            // state shown above.
            if (!state.rights.hasNoMoneyAtAll) {
                Operations(state = state, onOpen = onOpenOperation, onReport = onReport)
            }
            Spacer(Modifier.padding(bottom = Bark.Space.x10))
        }
        }
        // Подсказки поверх всего экрана.
        BarkHintStage(Modifier.align(Alignment.BottomCenter))
        }
    }
}

/** Шапка вкладки: заголовок, уведомления с числом непрочитанных, профиль с выходом. */
@Composable
private fun Header(
    unread: Int,
    onNotifications: (() -> Unit)?,
    onProfile: () -> Unit,
    faceName: String?,
    faceFileId: String?,
    media: MediaCache?,
    modifier: Modifier = Modifier,
) {
    // The notifications action is added only when a handler is passed. The profile face is always
    // added, so it is always the last action.
    val actions = buildList {
        if (onNotifications != null) add(
            BarkTopAction.Icon(
                icon = BarkIcon.Info,
                label = if (unread > 0) "Уведомления, непрочитанных $unread" else "Уведомления",
                badge = unread,
                onClick = onNotifications,
            ),
        )
        add(
            BarkTopAction.Face(
                name = faceName,
                fileId = faceFileId,
                media = media,
                label = "Профиль и выход",
                onClick = onProfile,
            ),
        )
    }
    BarkTopBar(title = "Деньги", actions = actions, modifier = modifier)
}

/** Баланс на руках и пояснения под ним. */
@Composable
private fun Balance(state: MoneyHomeState) = Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
    // Balance runs the same zero-with-reason and null checks as balanceValue. This keeps the
    // number and the line under it consistent: ZeroByRule always pairs with its zeroReason text.
    Text("За вами числится", style = BarkText.caption, color = BarkColors.textSub)

    BarkMoney(
        value = balanceValue(state),
        modifier = Modifier.свежаяПодсветка(state.onHandKopecks),
        scale = BarkMoneyScale.Hero,
        false,
        // Когда должна компания — цвет ошибки.
        tone = if (state.companyOwes) BarkColors.error else null,
    )

    // Под числом: причина незнания, причина нуля или время снимка.
    val line = when {
        // With no balance, the caption repeats the unknown reason, or a fallback saying the server
        // is being asked. staleNote returns null in this case, so no second hint is added.
        state.onHandKopecks == null -> state.unknownReason ?: "спрашиваем сервер"
        // A reason replaces the snapshot time only for an exact zero. A balance of 0 without
        // zeroReason falls through and shows the snapshot time like any other number.
        state.onHandKopecks == 0L && state.zeroReason != null -> state.zeroReason
        else -> state.snapshotAt?.let { TimeText.snapshot(it) }
    }
    line?.let { text ->
        Text(
            text,
            style = BarkText.caption,
            color = BarkColors.textSub,
        )
    }

    // The stale hint and the waiting banner can both appear. staleNote shortens its own text when
    // the banner is present.
    staleNote(state)?.let { BarkInlineHint(it) }

    waitingBanner(state.pendingCount, state.unreachable)?.let { b ->
        BarkAlert(
            tone = b.tone,
            title = b.title,
            body = b.nextStep,
            icon = b.icon,
        )
    }
}

/** Пояснение, почему показан не свежий остаток; null — если пояснять нечего. */
internal fun staleNote(state: MoneyHomeState): String? {
    // No balance means nothing is stale; the unknown state is explained by the caption instead.
    if (state.onHandKopecks == null) return null
    // A load error takes precedence over the freshMissed flag and is shown verbatim, even when
    // freshMissed is false.
    state.loadError?.let { return it }
    if (!state.freshMissed) return null
    // Плашка об очереди уже называет причину.
    if (waitingBanner(state.pendingCount, state.unreachable) != null) return FRESH_MISSED
    // The when has no else branch. It covers every Unreachable value plus null, so adding a new
    // enum value will stop this from compiling until it is handled.
    return when (state.unreachable) {
        BarkError.Unreachable.OFFLINE ->
            "Связи нет. Покажу свежий остаток, как только она появится."
        BarkError.Unreachable.MOBILE_BLOCKED ->
            "Мобильный интернет не пускает к «Барку». Показываю последний известный остаток."
        BarkError.Unreachable.SERVER_SILENT ->
            "Сервер «Барка» не отвечает. Показываю последний известный остаток."
        null -> FRESH_MISSED
    }
}

/** Плашка об операциях в очереди, когда сервер недоступен; null — если ждать нечего. */
internal fun waitingBanner(
    pendingCount: Int,
    reason: BarkError.Unreachable?,
): WaitingBanner? {
    // Both conditions are required: queued operations while the server is reachable, or an
    // unreachable server with nothing queued, produce no banner.
    if (pendingCount <= 0 || reason == null) return null
    // reason is known to be non-null here, so the when covers the three enum values without an
    // else branch.
    return when (reason) {
        BarkError.Unreachable.OFFLINE -> WaitingBanner(
            "Работаете без связи",
            pendingPhrase(pendingCount),
            Bark.Tone.Faded,
            BarkIcon.Offline,
        )
        // Only the mobile-blocked case uses the warning tone and icon; the other two cases are
        // shown faded.
        BarkError.Unreachable.MOBILE_BLOCKED -> WaitingBanner(
            "Мобильный интернет не пускает к «Барку»",
            pendingPhrase(pendingCount, "как подключитесь к вайфаю или ограничение снимут"),
            Bark.Tone.Warning,
            BarkIcon.Warning,
        )
        BarkError.Unreachable.SERVER_SILENT -> WaitingBanner(
            "Сервер «Барка» не отвечает",
            pendingPhrase(pendingCount, "как сервер ответит"),
            Bark.Tone.Faded,
            BarkIcon.Time,
        )
    }
}

/** Число, причина нуля или причина, почему числа нет. */
private fun balanceValue(state: MoneyHomeState): BarkMoneyValue =
    state.onHandKopecks?.let {
        // A zero balance becomes ZeroByRule only when a reason exists. Any other known value,
        // including zero without a reason, is shown as Known.
        if (it == 0L && state.zeroReason != null) BarkMoneyValue.ZeroByRule(state.zeroReason)
        else BarkMoneyValue.Known(it)
    }
        ?: BarkMoneyValue.Unknown(
            reason = state.unknownReason ?: "спрашиваем сервер",
        )

/** «1 операция уйдёт сама», «3 операции уйдут сами» — со склонением. */
internal fun pendingPhrase(
    count: Int,
    until: String = "как появится связь",
): String {
    // Russian plural agreement depends on the last two digits. For example, 12 gives i = 12, so
    // "операций"; 21 gives one = true, so "21 операция уйдёт сама"; 3 gives "операции" with "уйдут
    // сами".
    val i = count % 100
    // one excludes 11 but also includes 101 and 121. For 111, i = 11, so one is false and the
    // teens branch applies.
    val one = count % 10 == 1 && i != 11
    val noun = when {
        // The teens range is checked first, so 112 takes "операций" even though its last digit is
        // 2.
        i in 11..14 -> "операций"
        one -> "операция"
        count % 10 in 2..4 -> "операции"
        else -> "операций"
    }
    // The verb follows only the singular flag. For example, 5 and 3 both read "уйдут сами".
    val verb = if (one) "уйдёт сама" else "уйдут сами"
    return "$count $noun $verb, $until"
}

/**
 * Кнопки «Отчитаться» и «Попросить денег» — по правам.
 * Положение колонки вместе с прокруткой передаётся в [LocalГлавныеКнопки].
 */
@Composable
private fun Actions(
    rights: MoneyRights,
    onReport: () -> Unit,
    onAskMoney: () -> Unit,
    прокрутка: ScrollState,
) {
    // The local may provide nothing. In that case the safe calls below skip reporting, and the
    // buttons still render.
    val main = LocalГлавныеКнопки.current
    // The effect is keyed on the provided value, so a different value disposes the previous effect
    // and starts a new one.
    DisposableEffect(main) { MainButtonsDisposer(main) }
    // The extra top padding is heroGap minus sectionGap. Added to the parent's sectionGap spacing,
    // it makes the distance from the balance to the buttons exactly heroGap.
    Column(
        Modifier
            .padding(top = Bark.Space.heroGap - Bark.Space.sectionGap)
            .onGloballyPositioned { место -> main?.отметить(место, прокрутка.value) },
        verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
    ) {
        // Each button depends on its own right. With neither right the column stays empty but is
        // still laid out and still reports its position.
        if (rights.mayReport) {
            BarkButton(
                text = "Отчитаться",
                onClick = onReport,
                size = BarkButtonSize.Large,
                icon = BarkIcon.Report,
                modifier = Modifier.barkHint(BarkHint.ReportReceipt),
            )
        }
        if (rights.mayAskMoney) {
            BarkButton(
                text = "Попросить денег",
                onClick = onAskMoney,
                kind = BarkButtonKind.Stroke,
                size = BarkButtonSize.Large,
                icon = BarkIcon.Issue,
                modifier = Modifier.barkHint(BarkHint.AskForMoney),
            )
        }
    }
}

/** Пустой экран для того, у кого нет денег под отчёт; текст зависит от наличия расчётного листа. */
@Composable
private fun NoMoneyForYou(hasPayslip: Boolean) {
    // Both the title and body switch on hasPayslip. In the payslip case the body points to the
    // payslip row that MoneyHomeScreen draws further down.
    BarkEmptyState(
        title = if (hasPayslip) "Денег под отчёт на вас нет" else "Здесь для вас ничего нет",
        body = if (hasPayslip)
            "Наличные вам не выдают, и отчитываться не за что. Свой расчёт можно посмотреть ниже: там видно, почему на руки вышло столько."
        else
            "Наличных вам не выдают, и расчётный лист вам не положен. Ваша работа идёт в программе за компьютером — телефон здесь не понадобится.",
        art = BarkEmptyArt.Balance,
    )
}

/** Входящий перевод: получатель принимает его или отказывается. */
@Composable
private fun IncomingTransfer(
    row: IncomingTransferRow,
    onAccept: (String) -> Unit,
    onDecline: (String) -> Unit,
) {
    // Both buttons pass row.id back to the caller, and the screen keeps no decision state of its
    // own. The spinner on the accept button comes only from row.isDeciding.
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x3)) {
            Text("Вам передают", style = BarkText.caption, color = BarkColors.textSub)
            BarkMoney(value = BarkMoneyValue.Known(row.amountKopecks), scale = BarkMoneyScale.Prominent)
            // Without a sender name, the text names the handing-over side generically instead.
            Text(
                row.fromName?.let { "от $it. Пока не подтвердите, деньги числятся за ним." }
                    ?: "Пока не подтвердите, деньги числятся за передавшим.",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
            BarkButton(
                text = "Принял",
                onClick = { onAccept(row.id) },
                kind = BarkButtonKind.Primary,
                size = BarkButtonSize.Confirm,
                loading = row.isDeciding,
                modifier = Modifier.fillMaxWidth(),
            )
            BarkLinkButton(text = "Не принимал", onClick = { onDecline(row.id) })
        }
    }
}

/** Своё передали сменщику, но он ещё не подтвердил. */
@Composable
private fun InTransit(kopecks: Long) {
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x3)) {
            BarkStatusBadge(status = BarkOperationStatus.InTransit)
            BarkMoney(value = BarkMoneyValue.Known(kopecks), scale = BarkMoneyScale.Prominent)
            Text(
                "ждём подтверждения от сменщика",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
        }
    }
}

/** Входящие просьбы о деньгах — строкой, ведущей к списку. */
@Composable
fun RequestsRow(count: Int, onOpen: () -> Unit) {
    // The subtitle pluralises the count via requestsSubtitle, giving phrases such as "2 просьбы
    // ждут решения".
    BarkListRow(
        title = "У вас просят денег",
        subtitle = requestsSubtitle(count),
        icon = BarkIcon.Issue,
        iconTone = Bark.Tone.Warning,
        onClick = onOpen,
    )
}

/** Свои просьбы: неушедшая — предупреждением, ожидающие — строкой с суммой. */
@Composable
private fun MyRequestsRow(row: MyRequestsRow) {
    // A failed request and waiting requests are checked separately, so the alert and the summary
    // row can appear together. The caller only guarantees their sum is positive.
    if (row.failed > 0) {
        BarkAlert(
            tone = Bark.Tone.Error,
            title = "Просьба на ${MoneyFormat.moneyWithSign(row.failedKopecks)} не ушла",
            body = row.failedReason ?: "Скажите финотделу: заявка до них не дошла.",
        )
    }
    // Failed requests are left out of this row's subtitle; they appear only in the alert above.
    if (row.awaiting + row.queued > 0) {
        BarkListRow(
            title = "Вы просили",
            subtitle = myRequestsSubtitle(row.awaiting, row.queued),
            trailingValue = BarkMoneyValue.Known(row.totalKopecks),
        )
    }
}

/** Обе части нулевые — вызывающий строку не рисует. */
internal fun myRequestsSubtitle(awaiting: Int, queued: Int): String = when {
    // One awaiting request gets a count-free phrase. For example, 2 awaiting and 0 queued gives "2
    // просьбы ждут решения", and 3 awaiting with 5 queued gives "3 ждут решения, 5 просьб ждут
    // связи".
    queued == 0 && awaiting == 1 -> "ждёт решения"
    // With both counts zero this branch would yield "0 просьб ждут решения". MoneyHomeScreen
    // avoids that case by filtering on the sum.
    queued == 0 -> "$awaiting ${просьбы(awaiting)} ждут решения"
    awaiting == 0 && queued == 1 -> "отправится, как появится связь"
    awaiting == 0 -> "$queued ${просьбы(queued)} ждут связи"
    else -> "$awaiting ждут решения, $queued ${просьбы(queued)} ждут связи"
}

/**
 * Same last-digit rule as pendingPhrase: 11 to 14 take "просьб", 21 takes "просьба", and 22 takes
 * "просьбы".
 */
private fun просьбы(count: Int) = when {
    count % 100 in 11..14 -> "просьб"
    count % 10 == 1 -> "просьба"
    count % 10 in 2..4 -> "просьбы"
    else -> "просьб"
}

internal fun requestsSubtitle(count: Int): String = plural(
    count,
    one = "просьба ждёт решения",
    few = "просьбы ждут решения",
    many = "просьб ждут решения",
)

/** Строка, открывающая расчётный лист. */
@Composable
private fun PayslipRow(onOpen: () -> Unit) {
    BarkListRow(
        title = "Расчётный лист",
        subtitle = "почему на руки вышло столько",
        icon = BarkIcon.Wallet,
        iconTone = Bark.Tone.Information,
        onClick = onOpen,
    )
}

/**
 * This row is shown only when a handover handler is given, transfers are allowed and the user has
 * money rights; it also anchors the BarkHint.Handover hint.
 */
@Composable
private fun HandoverRow(onOpen: () -> Unit) {
    BarkListRow(
        title = "Передать сменщику",
        subtitle = "остаток перейдёт после его подтверждения",
        icon = BarkIcon.Send,
        iconTone = Bark.Tone.Information,
        onClick = onOpen,
        modifier = Modifier.barkHint(BarkHint.Handover),
    )
}

// ————————————————————————————————————————— операции —————————————————————————————————————————

/** Лента операций с заголовками по дням. */
@Composable
private fun Operations(
    state: MoneyHomeState,
    onOpen: (localId: String) -> Unit,
    onReport: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
        BarkSectionHeader(title = operationsTitle(state.operations))

        // Null means the data has not loaded yet, which is kept distinct from a loaded empty list.
        // Only the empty case offers the report action.
        when (val ops = state.operations) {
            // Ещё не загружено — скелетоны, а не «операций нет».
            null -> { BarkSkeletonRow(index = 0); BarkSkeletonRow(index = 1) }
            // This branch matches by list equality, so any empty list of operations lands here.
            emptyList<MoneyOperationRow>() -> BarkEmptyState(
                title = "Операций пока нет",
                body = "Здесь появятся ваши чеки и полученные деньги — сразу, как отчитаетесь.",
                art = BarkEmptyArt.Operations,
                actionLabel = "Отчитаться",
                onAction = onReport,
            )
            else -> BarkCard(modifier = Modifier.barkHint(BarkHint.OperationRow)) {
                Column(verticalArrangement = Arrangement.Top) {
                    // The divider is emitted before the day header, so a new day's header sits
                    // below the line that separates it from the previous row.
                    ops.forEachIndexed { i, row ->
                        if (i > 0) BarkDivider()
                        val label = TimeText.dayLabel(row.deviceTs)
                        val prev = ops.getOrNull(i - 1)?.let { TimeText.dayLabel(it.deviceTs) }
                        // A header appears for the first row and wherever the day label changes.
                        // For example, labels A, A, B give headers at rows 0 and 2, so rows must
                        // arrive grouped by day or a day's header repeats.
                        if (label != null && (i == 0 || label != prev)) {
                            BarkSectionHeader(title = label)
                        }
                        OperationRow(row = row, onOpen = onOpen)
                    }
                }
            }
        }
    }
}

/**
 * Null and empty lists both give the bare title; for example, five rows give "Операции · 5".
 */
private fun operationsTitle(rows: List<MoneyOperationRow>?): String = when {
    rows.isNullOrEmpty() -> "Операции"
    else -> "Операции · ${rows.size}"
}

/**
 * Each feed row looks up its own send progress, so rows without an entry in the map get a null
 * share.
 */
@Composable
private fun OperationRow(row: MoneyOperationRow, onOpen: (String) -> Unit) {
    // Доля отправки из очереди для этой строки, если она ещё уходит.
    val share = ХодОтправки.доли
        .collectAsState().value[row.localId]

    val subtitle = row.subtitle

    // A missing amount shows as Unknown, using the row's reason or a default saying no amount was
    // given. That row is then treated as an expense by isIncome.
    BarkListRow(
        title = row.title,
        subtitle = subtitle,
        status = row.status,
        trailingValue = row.amountKopecks?.let { BarkMoneyValue.Known(it) }
            ?: BarkMoneyValue.Unknown(reason = row.reason ?: "сумма не указана"),
        time = TimeText.clock(row.deviceTs),
        icon = if (isIncome(row)) BarkIcon.Coins else BarkIcon.Cash,
        // Приход — зелёным.
        iconTone = if (isIncome(row)) Bark.Tone.Success else null,
        trailingShare = share,
        onClick = { onOpen(row.localId) },
    )
}

/**
 * Only a strictly positive amount counts as income, so zero and null amounts both get the cash
 * icon and no tone.
 */
private fun isIncome(row: MoneyOperationRow): Boolean = (row.amountKopecks ?: 0L) > 0

/**
 * Both previews render an empty BarkTheme and do not call MoneyHomeScreen.
 */
@Preview
@Composable
private fun MoneyHomePreview() = BarkTheme {}

@Preview
@Composable
private fun MoneyHomeUnknownPreview() = BarkTheme {}
