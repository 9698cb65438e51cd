/*
 * Draws round avatars. BarkAvatar shows a tinted symbol on a plate, picked by
 * BarkAvatarArt.выбрать from fallback and name. BarkBotAvatar paints a bot face image clipped to a
 * circle.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

/**
 * Аватар без снимка: символ [BarkAvatarArt], выбранный по [fallback] (id человека) или по имени —
 * у одного человека всегда один и тот же.
 */
@Composable
fun BarkAvatar(
    name: String?,
    modifier: Modifier = Modifier,
    fallback: String? = null,
    size: Dp = Bark.Space.x10,
) {
    // fallback is handed over ahead of name, and выбрать decides how the two are used.
    val символ = BarkAvatarArt.выбрать(fallback, name)
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(BarkColors.plate),
        contentAlignment = Alignment.Center,
    ) {
        // The padding is a fifth of the size on each side, so a 40 dp avatar keeps 24 dp for the
        // symbol. The name doubles as the content description, and a null name leaves the image
        // without one.
        Image(
            painterResource(символ.res),
            contentDescription = name,
            modifier = Modifier.padding(size / 5),
            colorFilter = ColorFilter.tint(BarkColors.textSub),
        )
    }
}

/** Лицо бота по [face]. */
@Composable
fun BarkBotAvatar(
    face: BarkBotFace,
    modifier: Modifier = Modifier,
    size: Dp = Bark.Space.x10,
) {
    // The face has no content description. Size and the circle clip are appended after the
    // caller's modifiers.
    Image(
        painterResource(face.res),
        contentDescription = null,
        modifier = modifier.size(size).clip(CircleShape),
    )
}
