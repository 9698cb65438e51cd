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
 * Пояснение экраны называют body / text / message / nextStep / detail / details / supportingText,
 * заголовок — title / headline, действие — action / actionLabel / cta / primaryActionLabel.
 */
@Composable
fun BarkAlert(
    tone: Bark.Tone,
    title: String? = null,
    body: String? = null,
    modifier: Modifier = Modifier,
    icon: BarkIcon? = null,
    action: String? = null,
    onAction: (() -> Unit)? = null,
    headline: String? = null,
    text: String? = null,
    message: String? = null,
    nextStep: String? = null,
    detail: String? = null,
    details: String? = null,
    supportingText: String? = null,
    actionLabel: String? = null,
    cta: String? = null,
    onCta: (() -> Unit)? = null,
    primaryActionLabel: String? = null,
    onPrimaryAction: (() -> Unit)? = null,
) {
    val заголовок = title ?: headline
    val пояснение = body ?: text ?: message ?: nextStep ?: detail ?: details ?: supportingText
    val действие = action ?: actionLabel ?: cta ?: primaryActionLabel
    val поДействию = onAction ?: onCta ?: onPrimaryAction
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(tone.fill, RoundedCornerShape(Bark.Radius.compactCard))
            .padding(Bark.Space.x3),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.Top,
    ) {
        BarkIconView(icon ?: значокТона(tone), size = BarkIconSize.Inline, tint = tone.text)
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            заголовок?.let { Text(it, style = BarkText.value, color = tone.text) }
            пояснение?.let { Text(it, style = BarkText.caption, color = tone.text) }
            if (действие != null && поДействию != null) {
                BarkLinkButton(действие, tone = tone, onClick = поДействию)
            }
        }
    }
}

/** Иконка тона по умолчанию. */
internal fun значокТона(tone: Bark.Tone): BarkIcon = when (tone) {
    Bark.Tone.Faded -> BarkIcon.Info
    Bark.Tone.Information -> BarkIcon.InfoFilled
    Bark.Tone.Warning -> BarkIcon.WarningFilled
    Bark.Tone.Error -> BarkIcon.ErrorFilled
    Bark.Tone.Success -> BarkIcon.Done
    Bark.Tone.Away -> BarkIcon.Time
}
