/*
 * Draws a full-width rounded message strip coloured by one Bark.Tone, with an icon on the left and
 * a column on the right holding an optional title, body and action link. When no icon is passed,
 * значокТона maps the tone to a default icon, so the strip always shows one. Every text and the
 * icon use the same tone.text colour on the tone.fill background.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.background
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

/**
 * Плашка-сообщение тона [tone]: заголовок, пояснение и необязательное действие.
 */
@Composable
fun BarkAlert(
    tone: Bark.Tone,
    title: String? = null,
    body: String? = null,
    modifier: Modifier = Modifier,
    icon: BarkIcon? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(tone.fill, RoundedCornerShape(Bark.Radius.compactCard))
            .padding(Bark.Space.x3),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.Top,
    ) {
        // An explicit icon wins over the tone's icon: for example, Warning with icon = null shows
        // WarningFilled, tinted with tone.text.
        BarkIconView(icon ?: значокТона(tone), size = BarkIconSize.Inline, tint = tone.text)
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            title?.let { Text(it, style = BarkText.value, color = tone.text) }
            body?.let { Text(it, style = BarkText.caption, color = tone.text) }
            // The link appears only when both the label and the handler are given; a label without
            // onAction, or a handler without a label, shows no link.
            if (actionLabel != null && onAction != null) {
                BarkLinkButton(actionLabel, tone = tone, onClick = onAction)
            }
        }
    }
}

/** Иконка тона по умолчанию. */
internal fun значокТона(tone: Bark.Tone): BarkIcon = when (tone) {
    // The when is used as an expression, so it must cover every tone; adding a tone to Bark.Tone
    // without a branch here fails to compile.
    Bark.Tone.Faded -> BarkIcon.Info
    Bark.Tone.Information -> BarkIcon.InfoFilled
    Bark.Tone.Warning -> BarkIcon.WarningFilled
    Bark.Tone.Error -> BarkIcon.ErrorFilled
    Bark.Tone.Success -> BarkIcon.Done
    Bark.Tone.Away -> BarkIcon.Time
}
