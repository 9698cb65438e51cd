/*
 * Draws the design system's hairline separators, either a plain divider (vertical or horizontal)
 * or a horizontal divider with a caption set between two lines. Both functions take thickness from
 * Bark.Stroke.hairline and colour from BarkColors.stroke, so changing those tokens restyles every
 * divider at once.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Тонкая линия-разделитель. [inset] — с отступом слева под иконку строки,
 * [vertical] — вертикальная.
 */
@Composable
fun BarkDivider(
    modifier: Modifier = Modifier,
    inset: Boolean = false,
    vertical: Boolean = false,
) {
    // When vertical is true the inset flag has no effect, because only the horizontal branch adds
    // start padding.
    if (vertical) {
        VerticalDivider(modifier, thickness = Bark.Stroke.hairline, color = BarkColors.stroke)
    } else {
        // The inset is the x10 plus x3 spacing tokens, added to the caller's modifier; without
        // inset the start padding is zero.
        HorizontalDivider(
            modifier.padding(start = if (inset) Bark.Space.x10 + Bark.Space.x3 else 0.dp),
            thickness = Bark.Stroke.hairline,
            color = BarkColors.stroke,
        )
    }
}

/** Разделитель с подписью посередине: «—— текст ——». */
@Composable
fun BarkDividerText(
    text: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = Bark.Space.x2),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both lines take weight 1f, so they split the width left by the caption equally and keep
        // the caption centred; a long caption squeezes both lines.
        HorizontalDivider(Modifier.weight(1f), thickness = Bark.Stroke.hairline, color = BarkColors.stroke)
        Text(text, style = BarkText.caption, color = BarkColors.textSub)
        HorizontalDivider(Modifier.weight(1f), thickness = Bark.Stroke.hairline, color = BarkColors.stroke)
    }
}
