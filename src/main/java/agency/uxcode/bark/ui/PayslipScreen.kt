/*
 * Renders one month's payslip screen from state the caller supplies, and sends month changes,
 * blocked moves, retries and back presses out through callbacks. The body picks one state in a
 * fixed order: loading skeletons first, then the slip if one is present, then the missing-slip
 * empty state, and otherwise the error state. Each slip part becomes a card with the payout,
 * hours, accruals, official share, advance, deductions and any unexplained gap. Amounts taken off
 * the total are drawn as negative figures whatever their stored sign. Small private helpers build
 * the text and rows, and two previews feed the screen sample state.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.DecimalText
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.Payslip
import agency.uxcode.bark.money.PayslipAdvance
import agency.uxcode.bark.money.PayslipDebt
import agency.uxcode.bark.money.PayslipDeduction
import agency.uxcode.bark.money.PayslipPart
import agency.uxcode.bark.money.PayslipPeriod
import agency.uxcode.bark.money.PayslipTariffLine
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkBadge
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkDividerText
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkHintStage
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSide
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.barkHint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

/**
 * The payslip for one month: a month switcher, the parts of the slip,
 * debts and advances, or an empty or error state.
 */
@Composable
fun PayslipScreen(
    period: PayslipPeriod,
    payslip: Payslip?,
    isLoading: Boolean,
    isMissing: Boolean,
    problem: String?,
    isOffline: Boolean,
    canGoForward: Boolean,
    /** Why the shown slip is not the one asked for, if anything. */
    note: String?,
    onShift: (Int) -> Unit,
    onBlocked: (String) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    // The surface paints the screen background, and the Box inside it lets the hint stage sit over
    // the scrolling column.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BarkColors.bg,
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The whole column scrolls as one, so long slips with many parts, debts and advances
            // stay reachable; sections are spaced by sectionGap.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
            ) {
                BarkBackBar(onBack = onBack)

                Text("Расчётный лист", color = BarkColors.textStrong, style = BarkText.title)

                MonthBar(
                    period = period,
                    canGoForward = canGoForward,
                    onShift = onShift,
                    onBlocked = onBlocked,
                )

                // A given note heads an information alert. Its fixed body says the requested month
                // is still being calculated and the ready slip is the previous month's.
                note?.let { BarkAlert(Bark.Tone.Information, it, body = "Расчёт за него ещё считают. Готовый лист — за предыдущий месяц.") }

                when {
                    // Loading is checked first, so a slip already in hand is hidden behind two
                    // skeleton rows while a reload runs.
                    isLoading -> {
                        BarkSkeletonRow(index = 0)
                        BarkSkeletonRow(index = 1)
                    }
                    // A present slip wins over isMissing, so with both set the slip is still
                    // shown.
                    payslip != null -> {
                        // Parts render in list order, one card each; an empty parts list shows no
                        // part card, only the optional note and the debt and advance cards.
                        payslip.parts.forEach { part -> PartCard(part) }
                        payslip.total_note?.let { BarkInlineHint(it) }
                        // The debt and advance cards are left out entirely when their lists are
                        // empty.
                        if (payslip.debts.isNotEmpty()) DebtsCard(payslip.debts)
                        if (payslip.advances.isNotEmpty()) AdvancesCard(payslip.advances)
                    }
                    isMissing -> {
                        BarkEmptyState(
                            title = "За " + period.sentenceTitle + " расчёта нет",
                            body = "Ведомость по объекту ещё не собрали, либо вы в неё не попали." +
                                " Посмотрите соседний месяц или спросите финансовый отдел.",
                            art = BarkEmptyArt.Balance,
                        )
                    }
                    else -> {
                        // Reached only when nothing is loading, there is no slip and isMissing is
                        // false. The problem text may be null, and the offline flag is passed
                        // through with the retry callback.
                        BarkErrorState(
                            title = "Расчёт не приехал",
                            detail = problem,
                            offline = isOffline,
                            onRetry = onRetry,
                        )
                    }
                }
            }
            // This is drawn after the column, so the Box stacks the hint stage over the content at
            // the bottom centre.
            BarkHintStage(modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/** Month switcher: arrows on both sides, the title between them. */
@Composable
private fun MonthBar(
    period: PayslipPeriod,
    canGoForward: Boolean,
    onShift: (Int) -> Unit,
    onBlocked: (String) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Going back calls onShift(-1) with no check at this point.
        BarkLinkButton("Раньше", icon = BarkIcon.ChevronLeft) { onShift(-1) }
        // The two equal-weight spacers split the free width evenly, which centres the title
        // between the two buttons.
        Spacer(Modifier.weight(1f))
        Text(period.title, color = BarkColors.textStrong, style = BarkText.subtitle)
        Spacer(Modifier.weight(1f))
        BarkLinkButton("Позже", icon = BarkIcon.ChevronRight, iconSide = BarkIconSide.Trailing) {
            // Going forward shifts by one only when canGoForward is true; otherwise nothing shifts
            // and onBlocked receives the message to show.
            if (canGoForward) onShift(1) else onBlocked("Это последний месяц")
        }
    }
}

/** One part of the slip, on a Plate card. */
@Composable
private fun PartCard(part: PayslipPart) {
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            // Who pays, and at which site.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = part.legal_entity_name,
                    color = BarkColors.textStrong,
                    style = BarkText.label,
                )
                // The spacer pushes the site badge to the far end; with no site_name, the entity
                // name stands alone.
                Spacer(Modifier.weight(1f))
                part.site_name?.let { BarkBadge(text = it) }
            }

            // The amount paid out in hand.
            Text("На руки", color = BarkColors.textSub, style = BarkText.caption)
            // payout chooses between a zero with a stated reason and the plain total, and barkHint
            // tags the figure with BarkHint.Payslip.
            BarkMoney(
                value = payout(part),
                modifier = Modifier.barkHint(BarkHint.Payslip),
                scale = BarkMoneyScale.Prominent,
            )

            BarkDivider()

            FactRow("Часы", hoursText(part))

            // Because the check compares with false, a null hours_filled counts as filled and
            // shows no note.
            if (part.hours_filled == false) TimesheetOpenNote()

            AccruedBlock(part)

            OfficialBlock(part.official)

            // The advance is always drawn negative, so 3000000 and -3000000 both show as -3000000;
            // a zero advance shows no row.
            if (part.advance_total != 0L) {
                MoneyRow(label = "Аванс", amount = -kotlin.math.abs(part.advance_total))
            }

            if (part.deductions.isNotEmpty()) DeductionsBlock(part.deductions)

            // Only a nonzero gap between the rows and the total raises the warning.
            if (part.unexplained != 0L) UnexplainedNote(part.unexplained)

            // The rate-rounding caveat, shown when any line has a rate.
            if (part.tariff_lines.any { DecimalText.of(it.rate) != null }) {
                Caption(RATE_CAVEAT)
            }
        }
    }
}

/**
 * Caption text for the rate caveat that PartCard adds under a part's rows.
 */
private const val RATE_CAVEAT =
    "Ставка округлена до рубля, а считают по точной: перемножив её на часы," +
        " вы получите чуть другое число."

/** A part zeroed by the deductions cascade reads as a rule, not a plain zero. */
private fun payout(part: PayslipPart): BarkMoneyValue =
    if (part.zeroed_by_cascade) {
        // When zeroed_by_cascade is set, total_payout is ignored and the figure carries this
        // reason instead of a number.
        BarkMoneyValue.ZeroByRule("удержания вышли больше начисленного, остаток перенесён")
    } else {
        BarkMoneyValue.Known(part.total_payout)
    }

/** Fact hours out of the norm, e.g. "168 из 176". */
private fun hoursText(part: PayslipPart): String {
    // While the timesheet is open the fact hours are ignored: a readable norm of 176 gives "— из
    // 176", and an unreadable norm gives just "—".
    if (part.hours_filled == false) {
        val norm = DecimalText.of(part.hours_norm) ?: return "—"
        return "— из $norm"
    }
    // An unreadable fact becomes a dash, and without a readable norm only the fact is returned,
    // e.g. "168".
    val fact = DecimalText.of(part.hours_fact) ?: "—"
    val norm = DecimalText.of(part.hours_norm) ?: return fact
    return "$fact из $norm"
}

/** Shown while the month's timesheet is still open. */
@Composable
private fun TimesheetOpenNote() {
    BarkAlert(
        tone = Bark.Tone.Information,
        title = "Табель за месяц ещё не закрыт",
        body = "Часы проставит табельщик. До этого суммы в листе не окончательные.",
    )
}

/**
 * Accruals: one row per tariff line. A single line that matches the total
 * and is not excluded folds into the head row, with its details as a caption.
 */
@Composable
private fun AccruedBlock(part: PayslipPart) {
    // singleOrNull yields null both for no lines and for several, so only a part with exactly one
    // line can fold.
    val onlyLine = part.tariff_lines.singleOrNull()
    // Folding also needs the line's accrued to equal accruals_total exactly and the line not to be
    // excluded; otherwise the full list below is shown.
    if (onlyLine != null && onlyLine.accrued == part.accruals_total && !onlyLine.is_excluded) {
        MoneyRow(label = "Начислено", amount = part.accruals_total)
        // post_name and the tariff detail are joined with " · "; when both are null, the caption
        // text is empty.
        Caption(listOfNotNull(onlyLine.post_name, tariffDetail(onlyLine)).joinToString(" · "))
        return
    }

    // The head row always shows the part total; with no tariff lines it is the only row.
    MoneyRow(label = "Начислено", amount = part.accruals_total)

    // Excluded lines still show their amount, but muted and with a caption saying it was not
    // counted this month.
    part.tariff_lines.forEach { line ->
        MoneyRow(
            label = line.post_name ?: "Начисление",
            amount = line.accrued,
            muted = line.is_excluded,
        )
        tariffDetail(line)?.let { Caption(it) }
        if (line.is_excluded) Caption("в расчёт этого месяца не вошло")
    }
}

/** "168 ч из 176 · 550 ₽ в час", or null when nothing is known. */
private fun tariffDetail(line: PayslipTariffLine): String? {
    // Hours appear only when line.hours parses, and the norm is appended only when it parses too;
    // otherwise the text is just the fact followed by "ч".
    val hoursPart = DecimalText.of(line.hours)?.let { fact ->
        DecimalText.of(line.norm_hours)?.let { "$fact ч из $it" } ?: "$fact ч"
    }
    val ratePart = DecimalText.of(line.rate)?.let { "$it ₽ в час" }
    // Joining two nulls gives an empty string, which becomes null so callers can skip the caption.
    return listOfNotNull(hoursPart, ratePart).joinToString(" · ").ifEmpty { null }
}

/** The official part of the same sum; a hidden one shows nothing. */
@Composable
private fun OfficialBlock(official: PayslipPart.Official) {
    // Returning before the divider keeps a hidden official part from leaving an empty heading.
    if (official is PayslipPart.Official.Hidden) return

    BarkDividerText("Официальная часть")
    when (official) {
        is PayslipPart.Official.Split -> {
            // Paid and rest rows are drawn negative, and a zero one is skipped; if both are zero,
            // only the heading and caption remain.
            if (official.paid != 0L) MoneyRow(label = "Уже выплачено", amount = -kotlin.math.abs(official.paid))
            if (official.rest != 0L) MoneyRow(label = "Остаток", amount = -kotlin.math.abs(official.rest))
        }
        // The short form: the total stands in for the parts.
        is PayslipPart.Official.Total ->
            MoneyRow(label = "Официально", amount = -kotlin.math.abs(official.amount))
        // Hidden never gets here after the early return; this branch only completes the when.
        PayslipPart.Official.Hidden -> Unit
    }
    // This caption appears under every non-hidden form, split or total.
    Caption("это часть той же суммы, её платят отдельно по ведомости")
}

/** Deductions, one row each. */
@Composable
private fun DeductionsBlock(deductions: List<PayslipDeduction>) {
    BarkDividerText("Удержания")
    // Deductions keep their list order, and each amount is drawn negative regardless of its stored
    // sign.
    deductions.forEach { MoneyRow(label = it.title, amount = -kotlin.math.abs(it.amount)) }
}

/** The gap between the rows and the total; the sign picks the wording. */
@Composable
private fun UnexplainedNote(amount: Long) {
    // A positive gap means the rows sum above the total, and any negative gap reads as below; zero
    // never arrives, because PartCard checks for it.
    val direction = if (amount > 0) "больше" else "меньше"
    // The title shows the gap's absolute size followed by the direction word, so -500 is shown as
    // 500 with "меньше".
    BarkAlert(
        tone = Bark.Tone.Warning,
        title = "Строки дают на ${MoneyFormat.moneyWithSign(kotlin.math.abs(amount))} $direction итога",
        body = "Покажите этот лист финансовому отделу — разницу объяснят там.",
    )
}

/** Outstanding amount per debt, with its deduction schedule. */
@Composable
private fun DebtsCard(debts: List<PayslipDebt>) {
    BarkCard(title = "Сколько вы ещё должны", leadingIcon = BarkIcon.Warning) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            // Outstanding is shown with its stored sign, unlike deductions. Caption returns Unit
            // rather than null, so the elvis falls through to schedule_value only when the note is
            // null or blank. A schedule_value that is null, zero or negative adds no schedule
            // caption.
            debts.forEach { debt ->
                MoneyRow(label = debt.title, amount = debt.outstanding)
                // A non-blank schedule_note wins over schedule_value.
                debt.schedule_note?.takeIf { it.isNotBlank() }?.let { note ->
                    Caption("удерживают $note, всего было ${MoneyFormat.moneyWithSign(debt.initial_amount)}")
                } ?: debt.schedule_value?.takeIf { it > 0 }?.let { perMonth ->
                    Caption("удерживают по ${MoneyFormat.moneyWithSign(perMonth)} за расчёт, всего было ${MoneyFormat.moneyWithSign(debt.initial_amount)}")
                }
                // The debt's own note, if present, follows as a separate caption.
                debt.note?.let { Caption(it) }
            }
        }
    }
}

/** Advances across all periods. */
@Composable
private fun AdvancesCard(advances: List<PayslipAdvance>) {
    BarkCard(title = "Авансы за всё время", leadingIcon = BarkIcon.Cash) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            // Each advance is labelled with the title of its own period, built from period_year
            // and period_month. Its amount keeps its stored sign, and the legal entity name goes
            // under the label.
            advances.forEach { advance ->
                MoneyRow(
                    label = PayslipPeriod(advance.period_year, advance.period_month).title,
                    amount = advance.amount,
                    caption = advance.legal_entity_name,
                )
            }
        }
    }
}

/** A label beside an end-aligned figure. */
@Composable
private fun MoneyRow(
    label: String,
    amount: Long,
    caption: String? = null,
    muted: Boolean = false,
) {
    // Top alignment keeps the figure level with the label's first line when a caption adds a
    // second line.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // The weighted column takes whatever width the figure leaves, so long labels wrap instead
        // of pushing the amount off the row.
        Column(Modifier.weight(1f)) {
            Text(
                text = label,
                color = if (muted) BarkColors.textSub else BarkColors.textStrong,
                style = BarkText.body,
            )
            caption?.let { Text(it, color = BarkColors.textSub, style = BarkText.caption) }
        }
        // The amount here is always a known value; a zero with a reason only comes through payout.
        BarkMoney(
            value = BarkMoneyValue.Known(amount),
            scale = BarkMoneyScale.Row,
            alignment = Alignment.End,
        )
    }
}

/** A label with its value at the far end. */
@Composable
private fun FactRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(label, color = BarkColors.textSub, style = BarkText.body)
        // The spacer pushes the value to the far end of the row.
        Spacer(Modifier.weight(1f))
        Text(value, color = BarkColors.textStrong, style = BarkText.value)
    }
}

@Composable
private fun Caption(text: String) {
    // Full width lets captions span and wrap across the whole card.
    Text(text, color = BarkColors.textSub, style = BarkText.caption, modifier = Modifier.fillMaxWidth())
}

/**
 * Previews a filled slip at a 360 by 800 dp size, with forward movement allowed.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 800)
@Composable
private fun PayslipPreview() {
    BarkTheme {
        PayslipScreen(
            period = PayslipPeriod(2026, 4),
            payslip = PayslipPreviewData.goodMonth,
            isLoading = false,
            isMissing = false,
            problem = null,
            isOffline = false,
            canGoForward = true,
            note = null,
            onShift = {},
            onBlocked = {},
            onRetry = {},
            onBack = {},
        )
    }
}

/**
 * Empty-state sample: no slip and isMissing set, so the screen reaches the missing branch and
 * titles it with the period's sentenceTitle.
 */
@Composable
private fun PayslipEmptyPreview() {
    BarkTheme {
        PayslipScreen(
            period = PayslipPeriod(2026, 2),
            payslip = null,
            isLoading = false,
            isMissing = true,
            problem = null,
            isOffline = false,
            canGoForward = true,
            note = null,
            onShift = {},
            onBlocked = {},
            onRetry = {},
            onBack = {},
        )
    }
}

/** Расчётный лист для превью: апрель 2026, одно юрлицо. */
private object PayslipPreviewData {
    /**
     * The sample figures agree: accruals 7451600 minus advance 3000000 minus the 100000 deduction
     * equals total_payout 4351600. The single tariff line's accrued also equals accruals_total, so
     * AccruedBlock can fold it into the head row.
     */
    val goodMonth = Payslip(
        employee_id = "e1",
        employee_name = "Орлова Нина",
        period_year = 2026,
        period_month = 4,
        parts = listOf(
            PayslipPart(
                payroll_id = "p1",
                payroll_employee_id = "pe1",
                legal_entity_id = "le1",
                legal_entity_name = "АО «Рубеж»",
                site_name = "Офис Сургут",
                status = "approved",
                hours_fact = "348.00",
                hours_norm = "558.00",
                accruals_total = 7451600L,
                advance_total = 3000000L,
                total_payout = 4351600L,
                tariff_lines = listOf(
                    PayslipTariffLine(
                        post_name = "Пост на въезде",
                        hours = "348.00",
                        norm_hours = "558.00",
                        rate = "214.00",
                        accrued = 7451600L,
                    ),
                ),
                deductions = listOf(PayslipDeduction(column_code = "uniform", amount = 100000L)),
            ),
        ),
    )
}
