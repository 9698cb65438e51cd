/*
 * Renders the app's action button on a Material Surface. The kind picks the fill and content
 * colour, and the size picks the minimum height. The inner row shows a spinner or an icon, then
 * the text and an optional trailing glyph. A disabledReason keeps the button clickable but dims
 * its content, sends taps to onBlocked and exposes the reason as the accessibility state
 * description. loading instead disables the Surface itself. The two states are independent, so a
 * loading button with a reason is both dimmed and unclickable.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign

/**
 * Кнопка действия.
 *
 * Заблокированная кнопка ([disabledReason]) видна приглушённой, но нажимается: нажатие
 * не вызывает [onClick], а отдаёт причину в [onBlocked], чтобы экран её объяснил. Пока идёт
 * [loading], кнопка показывает крутилку и нажатий не принимает.
 */
@Composable
fun BarkButton(
    text: String? = null,
    modifier: Modifier = Modifier,
    kind: BarkButtonKind = BarkButtonKind.Primary,
    size: BarkButtonSize = BarkButtonSize.Regular,
    icon: BarkIcon? = null,
    loading: Boolean = false,
    disabledReason: String? = null,
    onBlocked: ((String) -> Unit)? = null,
    endGlyph: BarkIcon? = null,
    onClick: () -> Unit,
) {
    // Stroke and Ghost both have a transparent fill and differ only in content colour; Stroke also
    // gets a hairline border on the Surface.
    val (фон, цвет) = when (kind) {
        BarkButtonKind.Primary -> BarkColors.primary to BarkColors.onPrimary
        BarkButtonKind.Stroke -> Color.Transparent to BarkColors.textStrong
        BarkButtonKind.Ghost -> Color.Transparent to BarkColors.accent
        BarkButtonKind.Danger -> Bark.Palette.red500 to Bark.Palette.neutral0
        BarkButtonKind.Dark -> Bark.Palette.neutral950 to BarkColors.onCamera
    }
    // The size only sets a minimum height, so the surface can still grow taller with its content.
    val высота = when (size) {
        BarkButtonSize.Regular -> Bark.Hit.min
        BarkButtonSize.Large -> Bark.Hit.action
        BarkButtonSize.Confirm -> Bark.Hit.confirm
    }
    // When a reason is present and onBlocked is null, a tap runs neither callback.
    Surface(
        onClick = {
            if (disabledReason != null) onBlocked?.invoke(disabledReason) else onClick()
        },
        modifier = modifier
            .heightIn(min = высота)
            .semantics { if (disabledReason != null) stateDescription = disabledReason },
        enabled = !loading,
        shape = RoundedCornerShape(Bark.Radius.control),
        color = фон,
        contentColor = цвет,
        border = if (kind == BarkButtonKind.Stroke) BorderStroke(Bark.Stroke.hairline, BarkColors.stroke) else null,
    ) {
        // The 0.48 alpha applies only to the content row, so the fill and border keep their full
        // strength.
        Row(
            modifier = Modifier
                .padding(horizontal = Bark.Space.x5)
                .alpha(if (disabledReason != null) 0.48f else 1f),
            horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spinner takes the leading icon's place at the same inline size, so the layout
            // barely shifts while loading.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(BarkIconSize.Inline.dp),
                    color = цвет,
                    strokeWidth = Bark.Stroke.focus,
                )
            } else {
                icon?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = цвет) }
            }
            // A null text still lays out an empty Text, so it keeps its spacedBy gaps. Regular
            // uses the value style, while Large and Confirm use the label style.
            Text(
                text ?: "",
                style = if (size == BarkButtonSize.Regular) BarkText.value else BarkText.label,
                color = цвет,
                textAlign = TextAlign.Center,
            )
            endGlyph?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = цвет) }
        }
    }
}
