/*
 * Renders design-system icons from drawable resources. BarkIconView draws a Material3 Icon, sized
 * from the BarkIconSize scale and tinted. BarkIconBubble wraps an Inline-sized BarkIconView in a
 * circle. The circle's fill and the icon's tint come from an optional tone.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

/**
 * Отрисовка иконки: размер из шкалы [BarkIconSize], цвет из [tint]
 * (по умолчанию — LocalContentColor).
 * [spokenAs] — подпись для доступности (a11y).
 */
@Composable
fun BarkIconView(
    icon: BarkIcon,
    modifier: Modifier = Modifier,
    size: BarkIconSize = BarkIconSize.Control,
    tint: Color = LocalContentColor.current,
    spokenAs: String? = null,
) {
    // A null spokenAs leaves contentDescription null, so the icon has no accessibility label.
    Icon(
        painter = painterResource(icon.res),
        contentDescription = spokenAs,
        modifier = modifier.size(size.dp),
        tint = tint,
    )
}

/** Иконка в круглом бабле; без тона — поверхность DS и тонкая обводка. */
@Composable
fun BarkIconBubble(
    icon: BarkIcon,
    modifier: Modifier = Modifier,
    tone: Bark.Tone? = null,
) {
    // With no tone, the fill falls back to the design-system surface color.
    val tid = tone?.fill ?: BarkColors.surface
    // The icon tint follows the tone's text color, or textSub when there is no tone.
    val txt = tone?.text ?: BarkColors.textSub
    // Clip comes before background so the fill stays inside the circle. The hairline border is
    // added only when tone is null.
    Box(
        modifier = modifier
            .size(Bark.Space.x10)
            .clip(CircleShape)
            .background(tid)
            .then(if (tone == null) Modifier.border(Bark.Stroke.hairline, BarkColors.stroke, CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is centred inside the x10 bubble by contentAlignment.
        BarkIconView(icon = icon, size = BarkIconSize.Inline, tint = txt)
    }
}
