/*
 * Collects Modifier extensions shared by containers: a background chosen by surface kind, a
 * whole-card tap target, and a short highlight when a shown value changes. The highlight keeps
 * remembered state tied to its position in composition, so it must be called unconditionally at
 * the same call site.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import kotlinx.coroutines.delay

/** Фон контейнера: Raised — поверхность с тенью, Plate — плашка без тени. */
@Composable
fun Modifier.поверхность(surface: BarkSurface, shape: Shape): Modifier = when (surface) {
    // Shadow, background and border all use the same shape, in that order, so the shadow follows
    // the rounded outline and the border, softened to alpha 0.24, draws over the fill.
    BarkSurface.Raised -> shadow(Bark.Тень.карточка, shape)
        .background(BarkColors.surface, shape)
        .border(Bark.Stroke.hairline, BarkColors.stroke.copy(alpha = 0.24f), shape)
    BarkSurface.Plate -> background(BarkColors.plate, shape)
}

/** Карточка целиком нажимается. */
fun Modifier.нажимаемаяКарточка(onClick: () -> Unit): Modifier =
    clip(RoundedCornerShape(Bark.Radius.card))
        .clickable(role = Role.Button, onClick = onClick)

/**
 * Подсвечивает элемент на [ПОДСВЕТКА_МС], когда [значение] сменилось (но не при первом показе),
 * чтобы было видно, что число свежее.
 */
@Composable
fun Modifier.свежаяПодсветка(значение: Any?): Modifier {
    // прежнее starts as the first value, so the first composition sees no change and does not
    // light up.
    var прежнее by remember { mutableStateOf(значение) }
    var светится by remember { mutableStateOf(false) }
    // Changes are compared with equals. A new value cancels a running effect and starts a fresh
    // one, so A to B to C within the window sets прежнее to C and restarts the full glow.
    LaunchedEffect(значение) {
        if (значение != прежнее) {
            прежнее = значение
            светится = true
            delay(ПОДСВЕТКА_МС)
            светится = false
        }
    }
    // With the glow off the receiver is returned unchanged; the glow background applies at this
    // point in the caller's chain.
    return if (светится) background(Bark.Tone.Success.fill, RoundedCornerShape(Bark.Radius.control)) else this
}

/**
 * Milliseconds passed to delay, so the glow lasts 1.2 s.
 */
private const val ПОДСВЕТКА_МС = 1_200L
