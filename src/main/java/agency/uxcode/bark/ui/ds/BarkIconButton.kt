/*
 * Draws a circular clickable Surface holding one icon, with colours chosen by the button kind.
 * Each kind maps to a background and content colour pair, and only Card also gets a hairline
 * border. The content description is put into semantics only when one is given.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

/** Круглая кнопка с одной иконкой и подписью для доступности [contentDescription]. */
@Composable
fun BarkIconButton(
    icon: BarkIcon? = null,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    kind: BarkIconButtonKind = BarkIconButtonKind.Ghost,
    size: Dp = Bark.Hit.min,
    onClick: () -> Unit,
) {
    // A null icon renders nothing at all, not even an empty circle, so there is no click target
    // either.
    val значок = icon ?: return
    // The when is used as a value and has no else branch, so adding a kind fails to compile until
    // it gets a colour pair here.
    val (фон, цвет) = when (kind) {
        BarkIconButtonKind.Ghost -> Color.Transparent to BarkColors.textStrong
        BarkIconButtonKind.Card -> BarkColors.surface to BarkColors.textStrong
        BarkIconButtonKind.Primary -> BarkColors.primary to BarkColors.onPrimary
        BarkIconButtonKind.Accept -> BarkColors.accept to Bark.Palette.neutral0
        BarkIconButtonKind.Danger -> Bark.Palette.red500 to Bark.Palette.neutral0
        BarkIconButtonKind.Surface -> Bark.Palette.neutral0 to BarkColors.onSolidFill
        BarkIconButtonKind.Dim -> BarkColors.overlay to BarkColors.onCamera
    }
    // Size defaults to Bark.Hit.min, keeping the circle at the minimum touch size unless the
    // caller overrides it.
    Surface(
        onClick = onClick,
        modifier = modifier
            .size(size)
            .semantics { contentDescription?.let { this.contentDescription = it } },
        shape = CircleShape,
        color = фон,
        contentColor = цвет,
        border = if (kind == BarkIconButtonKind.Card) BorderStroke(Bark.Stroke.hairline, BarkColors.stroke) else null,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The icon gets the kind's content colour explicitly as its tint.
            BarkIconView(значок, tint = цвет)
        }
    }
}
