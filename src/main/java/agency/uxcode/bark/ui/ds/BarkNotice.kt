/*
 * Shows a message on a plate with an optional close button at its end. Without onDismiss there is
 * no close button and the notice stays until the caller stops showing it.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Короткое уведомление на плашке с крестиком, который его убирает. */
@Composable
fun BarkNotice(
    message: String,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Padding is only at the start; at the end the icon button's own circle provides the spacing.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .поверхность(BarkSurface.Plate, RoundedCornerShape(Bark.Radius.compactCard))
            .padding(start = Bark.Space.x4),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Vertical padding sits on the text, so the row height follows whichever is taller, the
        // padded text or the button.
        Text(message, Modifier.weight(1f).padding(vertical = Bark.Space.x3), style = BarkText.caption, color = BarkColors.textStrong)
        onDismiss?.let { BarkIconButton(BarkIcon.Cancel, "Закрыть", onClick = it) }
    }
}
