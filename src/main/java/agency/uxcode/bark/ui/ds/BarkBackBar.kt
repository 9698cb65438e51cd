/*
 * Lays out a back row at least the minimum touch height tall, with a chevron icon button that
 * calls onBack and an optional subtitle-styled title beside it.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Полоса «назад»: стрелка и необязательный заголовок [text]. */
@Composable
fun BarkBackBar(
    modifier: Modifier = Modifier,
    text: String? = null,
    onBack: () -> Unit,
) {
    Row(
        modifier = modifier.fillMaxWidth().heightIn(min = Bark.Hit.min),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the arrow button reacts to taps; the title text next to it is not clickable.
        BarkIconButton(BarkIcon.ChevronLeft, "Назад", onClick = onBack)
        text?.let { Text(it, style = BarkText.subtitle, color = BarkColors.textStrong) }
    }
}
