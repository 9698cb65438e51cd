/*
 * Builds a centred, padded column for a screen with nothing to show: at most one picture, an
 * optional title and body, and an optional button. The picture comes from the first source that
 * applies, in the order animated art, still art, then icon, so passing both art and icon shows
 * only the art. Every part is optional, and a call with no arguments renders only the empty padded
 * column.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Экран, которому нечего показывать: картинка [art] (или иконка [icon]), заголовок, пояснение и
 * необязательное действие.
 */
@Composable
fun BarkEmptyState(
    title: String? = null,
    body: String? = null,
    modifier: Modifier = Modifier,
    art: BarkEmptyArt? = null,
    icon: BarkIcon? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Bark.Space.sectionGap),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        when {
            // The non-null motion check also proves art is non-null, and art.res becomes the still
            // image that BarkEmptyMotionArt shows whenever the animation is off or not ready.
            art?.motion != null -> BarkEmptyMotionArt(art.motion, art.res)
            // A still art is drawn at 108 dp, the same size BarkEmptyMotionArt gives its box, so
            // animated and still art take the same space; the null description marks it as
            // decorative.
            art != null -> Image(painterResource(art.res), null, Modifier.size(108.dp))
            icon != null -> BarkIconView(icon, size = BarkIconSize.Hero, tint = BarkColors.textSub)
        }
        title?.let {
            Text(it, style = BarkText.subtitle, color = BarkColors.textStrong, textAlign = TextAlign.Center)
        }
        body?.let {
            Text(it, style = BarkText.body, color = BarkColors.textSub, textAlign = TextAlign.Center)
        }
        // The button needs both a label and a handler; either one alone shows no button.
        if (actionLabel != null && onAction != null) {
            BarkButton(actionLabel, kind = BarkButtonKind.Stroke, onClick = onAction)
        }
    }
}
