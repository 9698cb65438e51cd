/*
 * Compose UI for release notes, with three entry points that share the same bullet rendering.
 * UpdateHistoryScreen lays out one card per ЗаписьВерсии, and each card gets its groups from
 * ЧтоНового.группы. UpdateNotesScreen parses raw notes with ЧтоНового.разобрать and keeps a
 * caller-supplied bar fixed below the scrolling content. ПолосаОбновлено builds a short list of
 * item-count steps and hands them to ПерваяВлезающая, which renders a step by its index. All of
 * them draw their items through СписокИзменений and Пункт.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ГруппаИзменений
import agency.uxcode.bark.app.ЗаписьВерсии
import agency.uxcode.bark.app.ЧтоНового
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkBadge
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDecisionButtons
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.поверхность
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp

/**
 * Largest step offered to ПолосаОбновлено; the smaller steps 1 and 0 are fixed in the list built
 * there.
 */
private const val ВИДНО_ПУНКТОВ = 3

/**
 * Список изменений по группам: необязательный заголовок группы и пункты под ним.
 */
@Composable
fun СписокИзменений(группы: List<ГруппаИзменений>, modifier: Modifier = Modifier) {
    // Groups are spaced x3 apart, while a heading and its items inside one group are spaced x2, so
    // groups read as separate blocks.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Bark.Space.x3)) {
        for (группа in группы) {
            Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
                // A group with a null заголовок still shows its items, just without a heading line
                // above them.
                группа.заголовок?.let { заголовок ->
                    Text(
                        text = заголовок,
                        style = BarkText.value,
                        color = BarkColors.textSub,
                        modifier = Modifier.semantics { heading() },
                    )
                }
                for (пункт in группа.пункты) Пункт(пункт)
            }
        }
    }
}

@Composable
private fun Пункт(текст: String) {
    // The bullet and the text are separate children of the Row, so when a long item wraps, its
    // continuation lines start under the text rather than under the bullet.
    Row(horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
        Text("•", style = BarkText.caption, color = BarkColors.textSub)
        Text(текст, style = BarkText.caption, color = BarkColors.textStrong)
    }
}

/** Экран истории обновлений. */
@Composable
fun UpdateHistoryScreen(
    записи: List<ЗаписьВерсии>,
    установлена: String?,
    onBack: () -> Unit,
) {
    Surface(Modifier.fillMaxSize(), color = BarkColors.bg) {
        // verticalScroll comes before padding, so the padding belongs to the scrolled content and
        // moves with it.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Bark.Space.screenH, Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.x4),
        ) {
            BarkBackBar(onBack = onBack)
            Text(
                "История обновлений",
                style = BarkText.title,
                color = BarkColors.textStrong,
                modifier = Modifier.semantics { heading() },
            )

            // The back bar and title still render when the list is empty; only this hint takes the
            // place of the cards.
            if (записи.isEmpty()) {
                Text(
                    "Список изменений появится со следующего обновления.",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }

            // The badge condition compares version strings exactly, so a card is marked only when
            // its версия equals установлена character for character.
            for (запись in записи) КарточкаВерсии(запись, своя = запись.версия == установлена)
        }
    }
}

@Composable
private fun КарточкаВерсии(запись: ЗаписьВерсии, своя: Boolean) {
    // There is no outer padding here because the parent column already pads the screen; the plate
    // fills the full width and cardPadding applies inside it.
    Column(
        Modifier
            .fillMaxWidth()
            .поверхность(BarkSurface.Plate, RoundedCornerShape(Bark.Radius.card))
            .padding(Bark.Space.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Версия ${запись.версия}",
                    style = BarkText.subtitle,
                    color = BarkColors.textStrong,
                    modifier = Modifier.semantics { heading() },
                )
                if (своя) BarkBadge("у вас", tone = Bark.Tone.Information)
            }
            // When датаСловами returns null, the "Вышла" line is left out and the card shows only
            // the version row.
            ЧтоНового.датаСловами(запись.дата)?.let { дата ->
                Text("Вышла $дата", style = BarkText.caption, color = BarkColors.textSub)
            }
        }
        СписокИзменений(ЧтоНового.группы(запись))
    }
}

/**
 * Страница «Что нового» для одной версии: заметки разбираются на группы,
 * внизу стоит [полоса], которую кладёт вызывающий.
 */
@Composable
fun UpdateNotesScreen(
    версия: String,
    заметки: String?,
    onBack: () -> Unit,
    полоса: @Composable () -> Unit,
) {
    // If разобрать yields no groups, for example from null notes, the placeholder text below is
    // shown instead of the list.
    val группы = ЧтоНового.разобрать(заметки)
    Surface(Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(Modifier.fillMaxSize()) {
            // Прокручивается только содержимое, полоса снизу остаётся на месте.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(Bark.Space.screenH, Bark.Space.x6),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x4),
            ) {
                BarkBackBar(onBack = onBack)
                Text(
                    "Что нового в $версия",
                    style = BarkText.title,
                    color = BarkColors.textStrong,
                    modifier = Modifier.semantics { heading() },
                )
                if (группы.isEmpty()) {
                    Text(
                        "Список изменений приложение покажет сразу после обновления.",
                        style = BarkText.caption,
                        color = BarkColors.textSub,
                    )
                } else {
                    СписокИзменений(группы)
                }
            }
            // The bar is an unweighted child, so Column measures it at its natural height first,
            // and the weighted content column takes only the height that remains.
            полоса()
        }
    }
}

/**
 * Полоса «что нового» о самой свежей версии из [записи]; при пустом списке
 * ничего не показывает. Пунктов выводится столько, сколько влезает в [потолок]
 * (без него — в треть окна).
 */
@Composable
fun ПолосаОбновлено(
    записи: List<ЗаписьВерсии>,
    onShown: () -> Unit,
    onAll: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    потолок: Dp? = null,
) {
    // With an empty list the function returns before composing anything, so neither the bar nor
    // the onShown callback is ever reached.
    val новейшая = записи.firstOrNull() ?: return
    // Items are collected from every entry in записи, not only the newest, with each entry's новое
    // placed ahead of its исправлено.
    val пункты = записи.flatMap { it.новое + it.исправлено }

    // Ступени по убыванию: сколько пунктов показать, не больше, чем их есть.
    val шаги = listOf(ВИДНО_ПУНКТОВ, 1, 0)
        .map { minOf(it, пункты.size) }
        .distinct()

    // When the caller passes no потолок, the height budget comes from третьОкна().
    val распределить = потолок ?: третьОкна()

    // ПерваяВлезающая receives only the number of steps and a lambda that maps a step index back
    // to шаги, so the order of шаги decides which variant is tried first.
    ПерваяВлезающая(
        шаги.size,
        распределить,
        modifier,
        onПоказана = onShown,
    ) { номер ->
        СтупеньПолосыОбновлено(новейшая, пункты, шаги[номер], onAll, onDismiss)
    }
}

@Composable
private fun СтупеньПолосыОбновлено(
    новейшая: ЗаписьВерсии,
    пункты: List<String>,
    видно: Int,
    onAll: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The outer padding leaves a margin around the plate, and the second padding insets the
    // content inside it, so swapping the order would change where the plate's edge falls.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2)
            .поверхность(BarkSurface.Plate, RoundedCornerShape(Bark.Radius.card))
            .padding(Bark.Space.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Text(
                "Обновлено до версии ${новейшая.версия}",
                style = BarkText.value,
                color = BarkColors.textStrong,
                modifier = Modifier.semantics { heading() },
            )

            // Первые пункты, а число остальных — одной строкой.
            for (пункт in пункты.take(видно)) Пункт(пункт)
            // With 5 items and видно = 3, this adds the line "и ещё 2"; when видно is 0, no items
            // and no count are shown, only the heading and the buttons.
            if (видно > 0 && пункты.size > видно) {
                Text(
                    "и ещё ${пункты.size - видно}",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }
        }

        // Each button is given weight 1f inside its slot; "Понятно" calls onDismiss and "Все
        // изменения" calls onAll.
        BarkDecisionButtons(
            leading = {
                BarkButton(
                    text = "Понятно",
                    modifier = Modifier.weight(1f),
                    onClick = onDismiss,
                    kind = BarkButtonKind.Primary,
                )
            },
            trailing = {
                BarkButton(
                    text = "Все изменения",
                    modifier = Modifier.weight(1f),
                    onClick = onAll,
                    kind = BarkButtonKind.Ghost,
                )
            },
        )
    }
}

/**
 * The preview wraps the screen in BarkTheme so that the Bark tokens resolve as they do in the app.
 */
@Preview(showBackground = true)
@Composable
private fun UpdateHistoryPreview() = BarkTheme {
    // Because установлена matches the first entry, the preview shows the "у вас" badge on the
    // 0.9.0 card, and the 0.8.0 card shows a single "new" group with no fixes.
    UpdateHistoryScreen(
        записи = listOf(
            ЗаписьВерсии(
                версия = "0.9.0",
                дата = "2026-07-01",
                новое = listOf("Экран «Как это устроено» и вкладка «Устройство»."),
                исправлено = listOf("Кавычек больше двух в XML и JSON."),
            ),
            ЗаписьВерсии(версия = "0.8.0", дата = "2026-06-01", новое = listOf("Метки и фильтры")),
        ),
        установлена = "0.9.0",
        onBack = {},
    )
}
