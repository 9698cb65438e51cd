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
 * Иконку экраны называют icon / startIcon / leadingIcon / systemImage / trailingIcon / iconDesc,
 * текст — text / title.
 */
@Composable
fun BarkLinkButton(
    text: String? = null,
    modifier: Modifier = Modifier,
    icon: BarkIcon? = null,
    iconSide: BarkIconSide = BarkIconSide.Leading,
    tone: Bark.Tone? = null,
    title: String? = null,
    startIcon: BarkIcon? = null,
    leadingIcon: BarkIcon? = null,
    systemImage: BarkIcon? = null,
    trailingIcon: BarkIcon? = null,
    trailingSide: BarkIconSide? = null,
    iconDesc: BarkIcon? = null,
    onClick: () -> Unit,
) {
    val значок = icon ?: startIcon ?: leadingIcon ?: systemImage ?: iconDesc ?: trailingIcon
    val сторона = trailingSide ?: if (значок == trailingIcon && trailingIcon != null) BarkIconSide.Trailing else iconSide
    val цвет = tone?.text ?: BarkColors.accent
    Row(
        modifier = modifier
            .heightIn(min = Bark.Space.x12)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Bark.Space.x2),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (сторона == BarkIconSide.Leading) значок?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = цвет) }
        Text(text ?: title ?: "", style = BarkText.value, color = цвет)
        if (сторона == BarkIconSide.Trailing) значок?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = цвет) }
    }
}
