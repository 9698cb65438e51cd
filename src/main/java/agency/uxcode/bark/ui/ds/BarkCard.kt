/*
 * Builds a full-width card column with a surface background, rounded card corners and inner
 * padding. Items are spaced by rowGap: an optional header row first, then the caller's content.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

/** Карточка: необязательный заголовок (с иконкой) и содержимое столбиком на поверхности [surface]. */
@Composable
fun BarkCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    leadingIcon: BarkIcon? = null,
    surface: BarkSurface = BarkSurface.Raised,
    content: @Composable () -> Unit,
) {
    // поверхность is applied before padding, so the surface covers the padded area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .поверхность(surface, RoundedCornerShape(Bark.Radius.card))
            .padding(Bark.Space.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
    ) {
        // The icon is drawn only inside the header, so passing leadingIcon without a title shows
        // no icon.
        if (title != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                leadingIcon?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = BarkColors.textSub) }
                // The title is marked as a heading for accessibility, so screen readers can move
                // between card titles.
                Text(title, Modifier.semantics { heading() }, style = BarkText.label, color = BarkColors.textStrong)
            }
        }
        content()
    }
}
