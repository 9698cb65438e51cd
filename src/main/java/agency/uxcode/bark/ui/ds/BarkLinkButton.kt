/*
 * Renders a text-style button: a clickable row with the label and an optional icon before or after
 * it, all in one colour. The colour is the tone's text colour when a tone is given, otherwise the
 * accent.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * Кнопка-ссылка: текст цвета акцента (или тона [tone]) и необязательная иконка сбоку [iconSide].
 */
@Composable
fun BarkLinkButton(
    text: String? = null,
    modifier: Modifier = Modifier,
    icon: BarkIcon? = null,
    iconSide: BarkIconSide = BarkIconSide.Leading,
    tone: Bark.Tone? = null,
    onClick: () -> Unit,
) {
    val цвет = tone?.text ?: BarkColors.accent
    // The minimum height keeps a usable tap target for short text, and clickable comes before
    // padding, so the side padding is part of the tap area.
    Row(
        modifier = modifier
            .heightIn(min = Bark.Space.x12)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Bark.Space.x2),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Exactly one of the two icon slots matches iconSide, so the icon appears once; a null
        // icon leaves only the text.
        if (iconSide == BarkIconSide.Leading) icon?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = цвет) }
        // A null text still renders an empty Text, so an icon-only link keeps its row layout.
        Text(text ?: "", style = BarkText.value, color = цвет)
        if (iconSide == BarkIconSide.Trailing) icon?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = цвет) }
    }
}
