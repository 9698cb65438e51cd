/*
 * Renders a single-line pill label coloured by a tone. The status variant is the same pill, filled
 * with the operation status's own title and tone.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Метка-плашка тона [tone]. */
@Composable
fun BarkBadge(
    text: String,
    modifier: Modifier = Modifier,
    tone: Bark.Tone = Bark.Tone.Faded,
) {
    // The background comes before padding in the chain, so the fill covers the padded area. The
    // vertical padding is half of x1.
    Text(
        text,
        modifier = modifier
            .background(tone.fill, RoundedCornerShape(Bark.Radius.chip))
            .padding(horizontal = Bark.Space.x2, vertical = Bark.Space.x1 / 2),
        style = BarkText.caption,
        color = tone.text,
        maxLines = 1,
    )
}

/** Статус операции: её название на плашке её тона. */
@Composable
fun BarkStatusBadge(
    status: BarkOperationStatus,
    modifier: Modifier = Modifier,
) = BarkBadge(status.title, modifier, status.tone)
