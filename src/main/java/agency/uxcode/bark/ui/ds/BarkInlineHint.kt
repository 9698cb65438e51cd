/*
 * Lays out a short hint as a small info icon beside caption text, both in the muted text colour.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Короткая подсказка в строку: иконка «i» и приглушённый текст. */
@Composable
fun BarkInlineHint(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Top alignment keeps the icon level with the first line when the text wraps.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
        verticalAlignment = Alignment.Top,
    ) {
        BarkIconView(BarkIcon.Info, size = BarkIconSize.Inline, tint = BarkColors.textSub)
        Text(text, style = BarkText.caption, color = BarkColors.textSub)
    }
}
