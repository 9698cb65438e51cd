/*
 * EmployeeCardScreen shows one employee's card: a fixed header row with a back button and a name,
 * and below it a scrolling column whose content depends on the caller's loading, error and card
 * state. Once a card is present, the body becomes five stacked plates, each built by its own
 * private composable from the same EmployeeCard. Those plates share two row helpers: Строка for a
 * text pair and Деньги for a money pair. The screen holds no state of its own apart from scroll
 * position, and retry and back are passed straight through to the caller.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.DutyShiftBrief
import agency.uxcode.bark.money.EmployeeBrief
import agency.uxcode.bark.money.EmployeeCard
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.PayoutFact
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Карточка сотрудника: кто он, подотчёт, расчёт из ведомости, переводы и
// последние смены — отдельными плитами под шапкой с именем.

@Composable
fun EmployeeCardScreen(
    карточка: EmployeeCard?,
    /** Имя до прихода карточки — заголовок в шапке. */
    знакомоеИмя: String?,
    isLoading: Boolean,
    problem: String?,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BarkIconButton(icon = BarkIcon.ChevronLeft, contentDescription = "Назад", onClick = onBack)
                Spacer(Modifier.width(Bark.Space.x2))
                // Title falls back in order: the card's display_name, then знакомоеИмя, then
                // "Сотрудник"; so while loading with a known name the header already shows that
                // name.
                Text(
                    text = карточка?.employee?.display_name ?: знакомоеИмя ?: "Сотрудник",
                    style = BarkText.value,
                    color = BarkColors.textStrong,
                )
            }

            // The header Row sits outside this scrolling column, so it stays fixed while the
            // plates scroll underneath.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Bark.Space.screenH),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            ) {
                // Branch order matters: isLoading wins over problem, and problem wins over a
                // present card, so a stale card is hidden during reload or after an error; with
                // all three empty, only the bottom spacer renders.
                when {
                    isLoading -> {
                        // The second argument differs per row (0 and 1), so the two placeholders
                        // are distinguished by that index.
                        BarkSkeletonRow(Modifier.fillMaxWidth(), 0)
                        BarkSkeletonRow(Modifier.fillMaxWidth(), 1)
                    }

                    // Причина ошибки и кнопка повтора.
                    problem != null -> BarkAlert(
                        tone = Bark.Tone.Warning,
                        title = "Карточка не пришла",
                        body = problem,
                        actionLabel = "Повторить",
                        onAction = onRetry,
                    )

                    // The plates always appear in this fixed order, and each one handles its own
                    // empty case instead of disappearing.
                    карточка != null -> {
                        Кто(карточка.employee)
                        Подотчёт(карточка)
                        Расчёт(карточка)
                        Переводы(карточка)
                        Смены(карточка)
                    }
                }
                // Trailing spacer leaves room at the bottom of the scroll area after the last
                // plate.
                Spacer(Modifier.padding(bottom = Bark.Space.x10))
            }
        }
    }
}

/** Кто: имя, объект, город, разряд, телефон и отметка о долге. */
@Composable
private fun Кто(человек: EmployeeBrief) {
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Text(
                text = человек.display_name,
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
            // Each optional field adds a row only when non-null, so a plate can shrink to just the
            // name and the debt line.
            человек.site_name?.let { Строка("Объект", it) }
            человек.city?.let { Строка("Город", it) }
            // guard_category is not a String here, so toString turns it into text for the row.
            человек.guard_category?.let { Строка("Разряд", it.toString()) }
            человек.phone_normalized?.let { Строка("Телефон", it) }
            if (человек.has_debt) {
                Text(
                    text = "За человеком есть долг",
                    style = BarkText.caption,
                    color = BarkColors.error,
                )
            }
        }
    }
}

/** Подотчёт: не подтверждено чеками, выдано всего, подтверждено чеками. */
@Composable
private fun Подотчёт(карточка: EmployeeCard) {
    // balance is null when either accountable or its balance is null; both cases show the same
    // placeholder text.
    val balance = карточка.accountable?.balance
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Text(
                text = "Подотчёт",
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
            if (balance == null) {
                Text(
                    text = "Подотчётных денег на человека не выдавали.",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            } else {
                // All three sums are passed as Long amounts to Деньги, which formats them through
                // MoneyFormat.
                Деньги("Не подтверждено чеками", balance.unconfirmed_balance)
                Деньги("Выдано всего", balance.issued)
                Деньги("Подтверждено чеками", balance.confirmed)
            }
        }
    }
}

/** Расчёт из ведомости по первой её части: начислено и к выплате. */
@Composable
private fun Расчёт(карточка: EmployeeCard) {
    // Only the first payslip part is shown and any further parts are ignored; a null payslip, null
    // parts or an empty list all give null here.
    val part = карточка.payslip?.parts?.firstOrNull()
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Text(
                text = "Расчёт",
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
            if (part == null) {
                Text(
                    text = "Расчёта за этот месяц и прошлый нет: ведомость ещё не считали.",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            } else {
                // The period caption needs both values; for example month 3 prints as "03."
                // followed by the year unpadded, and if either value is missing the caption is
                // skipped while the sums still show.
                if (карточка.payslip_year != null && карточка.payslip_month != null) {
                    Text(
                        text = "%02d.%d".format(карточка.payslip_month, карточка.payslip_year),
                        style = BarkText.caption,
                        color = BarkColors.textSub,
                    )
                }
                Деньги("Начислено", part.accruals_total)
                Деньги("К выплате", part.total_payout)
            }
        }
    }
}

/** Переводы человеку. */
@Composable
private fun Переводы(карточка: EmployeeCard) {
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Text(
                text = "Переводы",
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
            // An empty payouts list shows a hint instead of a plate with only a title.
            if (карточка.payouts.isEmpty()) {
                Text(
                    text = "Переводов этому человеку ещё не отмечали.",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            } else {
                // One money row per PayoutFact, in the order the list already has.
                карточка.payouts.forEach { fact ->
                    Деньги(подписьПеревода(fact), fact.amount)
                }
            }
        }
    }
}

/**
 * When last4 is present it is appended after an ellipsis, so "1234" gives "Перевод …1234"; a null
 * last4 gives plain "Перевод".
 */
private fun подписьПеревода(факт: PayoutFact): String =
    факт.last4?.let { "Перевод …$it" } ?: "Перевод"

/**
 * Последние смены: дата и объект; у открытой смены вместо объекта — «на посту».
 */
@Composable
private fun Смены(карточка: EmployeeCard) {
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Text(
                text = "Последние смены",
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
            if (карточка.shifts.isEmpty()) {
                Text(
                    text = "Смен не отмечено: человек ни разу не заступал через приложение.",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            } else {
                // An open shift shows "на посту" in place of site_name, so the site of a running
                // shift is not shown in this row.
                карточка.shifts.forEach { shift ->
                    Строка(
                        имя = деньСмены(shift),
                        значение = if (shift.is_open) "на посту" else shift.site_name,
                    )
                }
            }
        }
    }
}

/** День смены в таймзоне объекта. */
private fun деньСмены(смена: DutyShiftBrief): String =
    TimeText.dayInZone(смена.started_at, смена.site_timezone)
        // Без дня в зоне — первые 10 символов started_at.
        ?: смена.started_at.take(10)

/**
 * Строка puts a muted label next to a stronger value; top alignment keeps the label on the first
 * line when the value wraps.
 */
@Composable
private fun Строка(имя: String, значение: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            text = имя,
            style = BarkText.caption,
            color = BarkColors.textSub,
        )
        Spacer(Modifier.width(Bark.Space.x2))
        // With no weights in the Row, fillMaxWidth on this last child takes the width left after
        // the label and spacer, so long values wrap inside it.
        Text(
            text = значение,
            style = BarkText.caption,
            color = BarkColors.textStrong,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Подпись слева, сумма через MoneyFormat.moneyWithSign справа. */
@Composable
private fun Деньги(имя: String, копейки: Long) {
    // Деньги follows the same layout as Строка, but the amount uses the label style so sums stand
    // out from their captions.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            text = имя,
            style = BarkText.caption,
            color = BarkColors.textSub,
        )
        Spacer(Modifier.width(Bark.Space.x2))
        Text(
            text = MoneyFormat.moneyWithSign(копейки),
            style = BarkText.label,
            color = BarkColors.textStrong,
        )
    }
}
