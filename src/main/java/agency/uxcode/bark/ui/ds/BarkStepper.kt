/*
 * Draws a horizontal track of steps, each a dot, a line to its right and a label, coloured by
 * whether the step is passed, current, failed or ahead. Each step's state comes from comparing its
 * index with the clamped current index. The same state drives the dot colour, the label colour and
 * the spoken state description. All steps share the row width equally.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

/**
 * Declaration order fixes the ordinals: Пройден is 0 and Впереди is 3.
 */
private enum class ШагДорожки { Пройден, Текущий, Неудача, Впереди }

/**
 * Дорожка шагов: шаги до [current] пройдены, шаг [current] — текущий (или неудачный, если
 * [muted]), дальше — впереди. [current] за пределами шагов прижимается к краю: больше числа шагов —
 * всё пройдено, меньше нуля — всё впереди.
 */
@Composable
fun BarkStepper(
    steps: List<String>,
    current: Int,
    modifier: Modifier = Modifier,
    muted: Boolean = false,
) {
    // With 4 steps, current 7 becomes 4 and all four are passed, while current -3 becomes -1 and
    // all are ahead; neither extreme has a current step.
    val сейчас = current.coerceIn(-1, steps.size)
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
        steps.forEachIndexed { i, name ->
            val шаг = when {
                // Passed is checked first; muted changes only the step at the current index, never
                // earlier or later steps.
                i < сейчас -> ШагДорожки.Пройден
                i == сейчас && muted -> ШагДорожки.Неудача
                i == сейчас -> ШагДорожки.Текущий
                else -> ШагДорожки.Впереди
            }
            val цвет = when (шаг) {
                ШагДорожки.Пройден -> Bark.Tone.Success.text
                ШагДорожки.Текущий -> BarkColors.accent
                ШагДорожки.Неудача -> Bark.Tone.Error.text
                ШагДорожки.Впереди -> BarkColors.stroke
            }
            // mergeDescendants folds the dot, line and label into one accessibility node, which
            // reads the step name with its state word.
            Column(
                Modifier
                    .weight(1f)
                    .semantics(mergeDescendants = true) { stateDescription = словами(шаг) },
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x1),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(Bark.Space.x2).background(цвет, CircleShape))
                    // The connector is coloured only for passed steps; on other steps it is
                    // transparent but still takes space, so dots stay aligned.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(Bark.Stroke.focus)
                            .background(if (шаг == ШагДорожки.Пройден) цвет else Color.Transparent, RoundedCornerShape(Bark.Radius.chip)),
                    )
                }
                Text(
                    name,
                    style = BarkText.caption,
                    color = if (шаг == ШагДорожки.Впереди) BarkColors.textSub else BarkColors.textStrong,
                )
            }
        }
    }
}

/**
 * These words become each step's stateDescription.
 */
private fun словами(шаг: ШагДорожки): String = when (шаг) {
    ШагДорожки.Пройден -> "пройден"
    ШагДорожки.Текущий -> "сейчас"
    ШагДорожки.Неудача -> "не вышло"
    ШагДорожки.Впереди -> "впереди"
}
