/*
 * Draws the cash-on-hand desk screen: a top bar with a profile action, an optional error alert, a
 * card of navigation rows chosen by permissions, two sort buttons, and the list of accountable
 * persons under a total card. DeskScreen keeps no state of its own. All data and callbacks come
 * from the caller. The sort buttons only report a choice through onOrder, and persons are drawn in
 * the order given, so any reordering is the caller's job. The top-level helpers build the Russian
 * captions and the total, and each person row uses the same zero-for-missing-balance rule as the
 * total.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.money.AccountableBalance
import agency.uxcode.bark.money.AccountablePerson
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTopAction
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkListRow
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkTopBar
import agency.uxcode.bark.ui.ds.barkHint
import agency.uxcode.bark.ui.ds.BarkHintStage
import agency.uxcode.bark.ui.ds.нажимаемаяКарточка

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import kotlin.math.abs

/** Порядок списка подотчётников: по давности или по сумме. */
const val DESK_ORDER_AGE = "age"

/**
 * The order parameter is compared to these two strings by equality, so any other value leaves both
 * sort buttons in the Stroke style.
 */
const val DESK_ORDER_AMOUNT = "amount"

/**
 * A null count means it is still being counted and shows a placeholder caption. A null
 * onOpenPerson leaves person cards unclickable. faceName, faceFileId and media go only to the
 * profile action in the top bar.
 */
@Composable
fun DeskScreen(
    persons: List<AccountablePerson>,
    isLoading: Boolean,
    /** Не null — над списком показывается ошибка. */
    problem: String?,
    order: String,
    queueCount: Int?,
    payoutsCount: Int?,
    /** Заявки, ожидающие решения. */
    requestsCount: Int? = null,
    mayAcceptClaims: Boolean,
    mayMarkPayouts: Boolean,
    mayDecideRequests: Boolean = false,
    onOrder: (String) -> Unit,
    onOpenQueue: () -> Unit,
    onOpenPayouts: () -> Unit,
    onOpenRequests: () -> Unit = {},
    onOpenProfile: () -> Unit,
    /** Открыть карточку подотчётника. */
    onOpenPerson: ((AccountablePerson) -> Unit)? = null,
    faceName: String? = null,
    faceFileId: String? = null,
    media: MediaCache? = null,
) {
    // The Box holds the scrolling column and, on top of it, the hint stage aligned to the bottom.
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize()) {
                BarkTopBar(
                    title = "Подотчёт",
                    actions = listOf(
                        BarkTopAction.Face(faceName, faceFileId, media, "Профиль и выход", onOpenProfile),
                    ),
                )
                // One scroll container holds everything below the top bar, so the rows and every
                // person card scroll together and all of them are composed at once.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                ) {
                    // The alert sits above the content but does not replace it, so a stale list
                    // stays visible under the error.
                    if (problem != null) {
                        BarkAlert(tone = Bark.Tone.Error, body = problem, title = "Не получилось")
                    }

                    // Строки в одной карточке, разделены линиями.
                    val rows = listOfNotNull<@Composable () -> Unit>(
                        if (mayDecideRequests && (requestsCount ?: 0) > 0) {
                            { RequestsRow(requestsCount ?: 0, onOpenRequests) }
                        } else null,
                        if (mayAcceptClaims) {
                            { QueueRow(queueCount, onOpenQueue) }
                        } else null,
                        if (mayMarkPayouts) {
                            { PayoutsRow(payoutsCount, onOpenPayouts) }
                        } else null,
                    )
                    // The rows are built as lambdas so the card is drawn only if at least one
                    // permission allows a row. The requests row also needs a count above zero, and
                    // a null count counts as zero, so it stays hidden while unknown. The queue and
                    // payouts rows appear even with a null count and show a placeholder caption.
                    if (rows.isNotEmpty()) {
                        BarkCard {
                            // A divider goes before every row except the first, so three rows get
                            // two dividers.
                            rows.forEachIndexed { index, row ->
                                if (index > 0) BarkDivider(vertical = true)
                                row()
                            }
                        }
                    }

                    // Whichever button matches the current order is drawn as Primary and the other
                    // as Stroke. Tapping either one only calls onOrder with its constant.
                    Row(
                        modifier = Modifier.barkHint(BarkHint.DeskOrder),
                        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                        verticalAlignment = Alignment.Top,
                    ) {
                        BarkButton(
                            text = "Кто дольше",
                            modifier = Modifier.weight(1f),
                            kind = if (order == DESK_ORDER_AGE) BarkButtonKind.Primary else BarkButtonKind.Stroke,
                            size = BarkButtonSize.Regular,
                        ) { onOrder(DESK_ORDER_AGE) }
                        BarkButton(
                            text = "У кого больше",
                            modifier = Modifier.weight(1f),
                            kind = if (order == DESK_ORDER_AMOUNT) BarkButtonKind.Primary else BarkButtonKind.Stroke,
                            size = BarkButtonSize.Regular,
                        ) { onOrder(DESK_ORDER_AMOUNT) }
                    }

                    when {
                        // Skeletons show only while loading with nothing to display. If persons
                        // are already present during a reload, the else branch keeps drawing them.
                        // An empty list that is not loading shows the empty state instead.
                        isLoading && persons.isEmpty() -> {
                            BarkSkeletonRow(index = 0)
                            BarkSkeletonRow(index = 1)
                        }
                        persons.isEmpty() -> {
                            BarkEmptyState(
                                title = "Денег в полях ни у кого нет",
                                body = "Все отчитались, и новых выдач не было. Здесь появится " +
                                    "каждый, кому выдали наличные под отчёт.",
                                art = BarkEmptyArt.Balance,
                            )
                        }
                        else -> {
                            // The total card comes first and sums every person passed in, not just
                            // those on screen.
                            Total(persons)
                            persons.forEach { person -> PersonRow(person, onOpenPerson) }
                        }
                    }
                }
            }
            // This is drawn after the Column inside the Box, so it overlays the scrolling content
            // at the bottom edge.
            BarkHintStage(Modifier.align(Alignment.BottomCenter))
        }
    }
}

@Composable
private fun QueueRow(
    queueCount: Int?,
    onClick: () -> Unit,
) {
    BarkListRow(
        title = "Очередь приёмки",
        subtitle = queueNote(queueCount),
        icon = BarkIcon.Done,
        onClick = onClick,
    )
}

@Composable
private fun PayoutsRow(
    payoutsCount: Int?,
    onClick: () -> Unit,
) {
    BarkListRow(
        title = "Переводы",
        subtitle = payoutsNote(payoutsCount),
        icon = BarkIcon.Wallet,
        onClick = onClick,
    )
}

/**
 * A null count gives the still-counting caption, and 0 gives the all-paid caption. Any other count
 * goes through plural, so 3 yields "3 человека ждут перевода".
 */
fun payoutsNote(payoutsCount: Int?): String {
    if (payoutsCount == null) return "Считаем, кому ещё не перевели"
    if (payoutsCount == 0) return "Переведено всё"
    return plural(payoutsCount, "человек ждёт перевода", "человека ждут перевода", "человек ждут перевода")
}

/**
 * The same three cases as payoutsNote. For example, 12 has a remainder of 12 modulo 100, which
 * falls in 11..14, so it yields "12 чеков ждут решения".
 */
fun queueNote(queueCount: Int?): String {
    if (queueCount == null) return "Считаем, сколько чеков ждёт"
    if (queueCount == 0) return "Чеков на решении нет"
    return plural(queueCount, "чек ждёт решения", "чека ждут решения", "чеков ждут решения")
}

@Composable
private fun Total(persons: List<AccountablePerson>) {
    // There are three lines: a caption, the prominent sum from totalOnHand, and the number of
    // persons. For example, 2 persons give "2 человека", and 5 persons use the many form "5
    // человек".
    BarkCard(surface = BarkSurface.Plate) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Не подтверждено чеками",
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
            BarkMoney(
                value = BarkMoneyValue.Known(totalOnHand(persons)),
                scale = BarkMoneyScale.Prominent,
            )
            Text(
                text = plural(persons.size, "человек", "человека", "человек"),
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
        }
    }
}

/** Сумма неподтверждённого остатка по всем подотчётникам; без баланса считается ноль. */
fun totalOnHand(persons: List<AccountablePerson>): Long =
    persons.sumOf { it.balance?.unconfirmed_balance ?: 0L }

@Composable
private fun PersonRow(
    person: AccountablePerson,
    onOpenPerson: ((AccountablePerson) -> Unit)? = null,
) {
    // The card is clickable only when onOpenPerson is given, and the click passes this person
    // back. A missing balance is shown as 0, matching totalOnHand, so the row amounts add up to
    // the total.
    BarkCard(
        modifier = if (onOpenPerson != null) Modifier.нажимаемаяКарточка { onOpenPerson(person) }
        else Modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // weight with fill = false lets a long name shrink and wrap instead of pushing the
                // amount off the row, while a short name takes only its own width.
                Text(
                    text = person.employee_name,
                    modifier = Modifier.weight(1f, fill = false),
                    color = BarkColors.textStrong,
                    style = BarkText.label,
                )
                BarkMoney(
                    value = BarkMoneyValue.Known(person.balance?.unconfirmed_balance ?: 0L),
                    scale = BarkMoneyScale.Row,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = ageNote(person),
                    color = BarkColors.textSub,
                    style = BarkText.caption,
                )
                // Превышение порога отмечает сервер.
                if (person.over_soft_limit == true) {
                    // The check is against true, so a null flag is treated the same as not over
                    // the limit.
                    Text(
                        text = "выше порога",
                        color = BarkColors.error,
                        style = BarkText.caption,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }
}

/**
 * A null oldest_unreported_days gives the all-reported caption. Otherwise the days go through
 * plural, so 5 yields "не отчитывается 5 дней" and 21 yields "не отчитывается 21 день".
 */
fun ageNote(person: AccountablePerson): String {
    val oldest = person.oldest_unreported_days
    return if (oldest != null) {
        "не отчитывается " + plural(oldest, "день", "дня", "дней")
    } else {
        "всё отчитано"
    }
}

/** Русское «1 чек / 2 чека / 5 чеков». */
fun plural(count: Int, one: String, few: String, many: String): String {
    // The form is picked from the absolute value, but the count is printed with its sign, so -2
    // yields "-2" with the few form.
    val mod100 = abs(count) % 100
    val mod10 = abs(count) % 10
    // The teens are checked first. For example, 11 gives many even though its last digit is 1, 21
    // gives one, 23 gives few, 111 gives many, and 0 gives many.
    val form = when {
        mod100 in 11..14 -> many
        mod10 == 1 -> one
        mod10 in 2..4 -> few
        else -> many
    }
    return "$count $form"
}

@Preview
@Composable
private fun DeskPreview() {
    // With all three permissions on and requestsCount at 1, the preview shows all three rows. The
    // single person's over-limit flag shows the red mark.
    BarkTheme {
        DeskScreen(
            persons = listOf(
                AccountablePerson(
                    id = "1",
                    employee_name = "Василий",
                    oldest_unreported_days = 5,
                    over_soft_limit = true,
                    balance = AccountableBalance(
                        issued = 47_300, written_off = 0, confirmed = 0, under_review = 0, rejected = 0,
                        unconfirmed_balance = 47_300, not_reported = 47_300, in_transit_out = 0,
                        in_transit_in = 0, company_owes = false, explanation = "",
                    ),
                ),
            ),
            isLoading = false,
            problem = null,
            order = DESK_ORDER_AGE,
            queueCount = 2,
            payoutsCount = 2,
            requestsCount = 1,
            mayAcceptClaims = true,
            mayMarkPayouts = true,
            mayDecideRequests = true,
            onOrder = {},
            onOpenQueue = {},
            onOpenPayouts = {},
            onOpenRequests = {},
            onOpenProfile = {},
        )
    }
}
