/*
 * Shows a person's photo cropped to a circle, or a BarkAvatar built from the name and seed when
 * rememberПревью gives no photo. The check runs on each composition, so the photo replaces the
 * avatar once a non-null value comes back.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.chat.MediaCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp

/**
 * Лицо человека: его снимок [faceId] из [cache], а пока снимка нет — [BarkAvatar] по [avatarSeed] и
 * имени.
 */
@Composable
fun BarkFace(
    name: String?,
    modifier: Modifier = Modifier,
    faceId: String? = null,
    cache: MediaCache? = null,
    avatarSeed: String? = null,
    size: Dp = Bark.Space.x10,
) {
    val снимок = rememberПревью(faceId, cache).value
    if (снимок != null) {
        Image(
            снимок,
            contentDescription = name,
            modifier = modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        // Both branches get the same size, so photo and avatar take the same footprint; in the
        // photo branch the name also serves as the content description.
        BarkAvatar(name, modifier, fallback = avatarSeed, size = size)
    }
}
