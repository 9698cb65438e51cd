/*
 * Draws a weekly summary bar from one AvitoSummary and holds no state of its own. СводкаАвито
 * builds the backlog line once and uses it both as the visible caption and as the start of the
 * single accessibility description. It then places three metric columns. Each column is drawn by
 * Величина, which shows the current value and hands the delta to Стрелка.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.abs

/**
 * Верхняя полоса за неделю: строка задела + три метрики со стрелками изменения.
 */
@Composable
fun СводкаАвито(сводка: AvitoSummary) {
    // Zero waiting questions selects the short wording. For example, waiting_questions 3 and
    // dialogs_active 5 select the second template with both numbers filled in.
    val заделСтрока = if (сводка.waiting_questions == 0)
        "Вопросов без ответа нет · ведёт ${сводка.dialogs_active}"
    else
        "Ждут ответа: ${сводка.waiting_questions} · ведёт разговоров: ${сводка.dialogs_active}"

    /** При заделе строка окрашена цветом предупреждения, иначе спокойным. */
    val заделЕсть = сводка.waiting_questions > 0
    val цветЗаделаПауз = if (заделЕсть) Bark.Tone.Warning.text else BarkColors.textSub

    // Merging descendants makes the bar one accessibility node, announced through the description
    // built below rather than child by child.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BarkColors.surface)
            .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2)
            .semantics(mergeDescendants = true) {
                // Одно описание на всю полосу
                contentDescription = buildString {
                    // The description repeats the visible values in a fixed order: backlog line,
                    // then answered, qualified and handed_over current counts.
                    append(заделСтрока)
                    append(". За неделю ответил ${сводка.answered.now}")
                    append(", довёл ${сводка.qualified.now}")
                    append(", отдал людям ${сводка.handed_over.now}")
                    // A null note appends nothing, so the description then ends after the
                    // handed_over count.
                    сводка.note?.let { append(". $it") }
                }
            },
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                заделСтрока,
                style = BarkText.caption,
                color = цветЗаделаПауз,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The weighted Spacer takes the width left in the row, pushing the period label to the
            // right edge.
            Spacer(Modifier.weight(1f))
            Text("за неделю", style = BarkText.caption, color = BarkColors.textSub, maxLines = 1)
        }
        // Три метрики делят ширину поровну.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Bark.Space.x4),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights of 1f give each metric a third of the width left after the x4 spacing.
            Величина("Ответил", сводка.answered, Modifier.weight(1f))
            Величина("Довёл", сводка.qualified, Modifier.weight(1f))
            Величина("Отдал людям", сводка.handed_over, Modifier.weight(1f))
        }
    }
}

@Composable
private fun Величина(имя: String, метрика: AvitoMetric, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.Top) {
        // The value and its change arrow sit on one row, with the metric name on a second row
        // below them.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${метрика.now}", style = BarkText.value, color = BarkColors.textStrong)
            Spacer(Modifier.width(Bark.Space.x1))
            Стрелка(метрика.delta)
        }
        Text(
            имя,
            style = BarkText.caption,
            color = BarkColors.textSub,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Стрелка изменения метрики. Рост — зелёный, спад — серый, ноль — «=»,
 * без значения ничего не рисуется.
 */
@Composable
private fun Стрелка(delta: Int?) {
    if (delta == null) return
    if (delta == 0) {
        Text("=", style = BarkText.caption, color = BarkColors.textSub)
        return
    }
    // The sign of delta picks the chevron and its tint, while the text shows only the magnitude.
    // For example, delta -4 gives ChevronDown in textSub followed by "4", and delta 2 gives a
    // green ChevronUp with "2".
    Row(verticalAlignment = Alignment.CenterVertically) {
        BarkIconView(
            if (delta > 0) BarkIcon.ChevronUp else BarkIcon.ChevronDown,
            size = BarkIconSize.Inline,
            tint = if (delta > 0) Bark.Tone.Success.text else BarkColors.textSub,
        )
        Text(
            abs(delta).toString(),
            style = BarkText.caption,
            color = if (delta > 0) Bark.Tone.Success.text else BarkColors.textSub,
        )
    }
}
