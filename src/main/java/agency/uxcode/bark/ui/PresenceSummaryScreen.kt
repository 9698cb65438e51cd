/*
 * Draws a month's presence summary from state the caller has already loaded: a month title, a
 * nullable list of rows, optional error text and callbacks. The screen keeps no state of its own.
 * The month arrows and retry only invoke callbacks, so the caller must supply new rows afterwards.
 * Below an optional top bar and back button, exactly one of four states is drawn: error, loading
 * skeleton, empty message, or one card per PresenceSummary. A helper reformats decimal hour
 * strings for those cards.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.shift.PresenceSummary
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTopAction
import agency.uxcode.bark.ui.ds.BarkTopBar

import androidx.compose.foundation.layout.Arrangement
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
 * «Присутствие» — сводка работы по постам за выбранный месяц.
 * Топ-бар + назад (BarkTopBar/BarkBackBar) → навигация по месяцам
 * (BarkIconButton + заголовок месяца) → ошибка/скелет/пусто/список постов
 * (BarkCard Plate). Пусто — отмеченных смен за месяц нет.
 */
@Composable
fun PresenceSummaryScreen(
    /** Название месяца для заголовка. */
    monthTitle: String,
    /** null — ещё грузится; пусто — за месяц смены не отмечены. */
    rows: List<PresenceSummary>?,
    problem: String?,
    onPrevMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onRetry: () -> Unit,
    // Face-chip в топ-баре: имя+аватар, ведёт к профилю. null — без топ-бара.
    onOpenProfile: (() -> Unit)? = null,
    // Кнопка «назад» под топ-баром. null — без кнопки.
    onBack: (() -> Unit)? = null,
    faceName: String? = null,
    faceFileId: String? = null,
    media: MediaCache? = null,
) {
    // The Surface paints the app background over the whole screen, so space below short content
    // still takes that color.
    Surface(Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(Modifier.fillMaxSize()) {
            // The top bar and its face action appear only when a profile callback is given.
            // faceName, faceFileId and media are read only here, so they have no effect without
            // onOpenProfile.
            if (onOpenProfile != null) {
                BarkTopBar(
                    title = "Присутствие",
                    actions = listOf(
                        BarkTopAction.Face(faceName, faceFileId, media, "Профиль и выход", onOpenProfile),
                    ),
                )
            }
            // The back button, month navigation and all rows sit in one scrolling column, so they
            // scroll together on a long list.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
            ) {
                if (onBack != null) BarkBackBar(onBack = onBack)
                // Навигация по месяцам.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    BarkIconButton(BarkIcon.ChevronLeft, "Предыдущий месяц", onClick = onPrevMonth)
                    // The two equal-weight spacers keep the month title centred between the
                    // chevrons, whatever its length.
                    Spacer(Modifier.weight(1f))
                    Text(monthTitle, style = BarkText.subtitle, color = BarkColors.textStrong)
                    Spacer(Modifier.weight(1f))
                    BarkIconButton(BarkIcon.ChevronRight, "Следующий месяц", onClick = onNextMonth)
                }
                when {
                    // The error branch is checked first, so a non-null problem hides rows even
                    // when a list is also passed.
                    problem != null -> BarkErrorState(
                        title    = "Сводка не приехала",
                        detail   = problem,
                        onRetry  = onRetry,
                    )
                    // Null rows mean loading, shown as a fixed three skeleton rows with indices 0
                    // to 2.
                    rows == null    -> {
                        BarkSkeletonRow(index = 0)
                        BarkSkeletonRow(index = 1)
                        BarkSkeletonRow(index = 2)
                    }
                    // Past the null branch, rows is smart-cast to non-null. The empty message
                    // embeds monthTitle as given.
                    rows.isEmpty()  -> BarkEmptyState(
                        title  = "За $monthTitle смен не отмечено",
                        body   = "Как только кто-нибудь заступит на пост, здесь появятся числа.",
                        art    = BarkEmptyArt.Period,
                    )
                    else -> rows.forEach { ПостСтрокой(it) }
                }
            }
        }
    }
}

/**
 * Draws one card per summary row. The header is the site name alone when post_name is null,
 * otherwise "site, post". Confirmations are shown as "confirmed из requested", for example "31 из
 * 34".
 */
@Composable
private fun ПостСтрокой(row: PresenceSummary) {
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x3)) {
            val шапка = if (row.post_name == null) row.site_name else "${row.site_name}, ${row.post_name}"
            Text(шапка, style = BarkText.subtitle, color = BarkColors.textStrong)
            Величина("Смен", row.shifts.toString())
            Величина("Часов", часы(row.hours_fact))
            Величина("Подтверждений", "${row.checks_confirmed} из ${row.checks_requested}")
            Величина("Обходов", row.patrols.toString())
        }
    }
}

/** «14.50» → «14,5», «8.00» → «8». */
fun часы(raw: String): String {
    // With limit 2, everything after the first dot lands in the second part. For example, "14.50"
    // splits into "14" and "50", and trimming gives "14,5". For "8.00" the fraction trims to
    // empty, which gives "8". A string with no dot, such as "504", is returned unchanged.
    val часть = raw.split(".", limit = 2)
    if (часть.size != 2) return raw
    val дроб = часть[1].trimEnd('0')
    return if (дроб.isEmpty()) часть[0] else "${часть[0]},$дроб"
}

/** Строка-величина: подпись слева, число справа. */
@Composable
private fun Величина(title: String, value: String) {
    // The weighted spacer pushes the value to the right edge, with the label at the left.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = BarkText.caption, color = BarkColors.textSub)
        Spacer(Modifier.weight(1f))
        Text(value, style = BarkText.value, color = BarkColors.textStrong)
    }
}

/**
 * The preview leaves onOpenProfile and onBack at null, so it shows no top bar or back button. Its
 * second row omits post_name, which exercises the site-only header.
 */
@Preview(name = "Присутствие — числа за месяц", widthDp = 360, heightDp = 720)
@Composable
private fun PresencePreview() = BarkTheme {
    PresenceSummaryScreen(
        monthTitle = "сентябрь 2026",
        rows = previewPresence(),
        problem = null,
        onPrevMonth = {},
        onNextMonth = {},
        onRetry = {},
    )
}

/** Две строки за месяц для превью. */
private fun previewPresence(): List<PresenceSummary> = listOf(
    PresenceSummary(
        site_id = "s1",
        site_name = "Новый Уренгой, промплощадка",
        post_id = "p1",
        post_name = "Пост 2",
        shifts = 21,
        hours_fact = "504.00",
        checks_requested = 34,
        checks_confirmed = 31,
        patrols = 96,
    ),
    PresenceSummary(
        site_id = "s2",
        site_name = "Офис Сургут",
        shifts = 9,
        hours_fact = "108.00",
        checks_requested = 12,
        checks_confirmed = 12,
        patrols = 0,
    ),
)
