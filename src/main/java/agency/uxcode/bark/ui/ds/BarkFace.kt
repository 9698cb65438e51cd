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
 * Лицо человека: его снимок [fileId] из [cache], а пока снимка нет — [BarkAvatar] по [seed] и
 * имени. Снимок экраны называют fileId / url / faceId, кэш — cache / media, зерно аватара —
 * seed / avatarSeed / draftId.
 */
@Composable
fun BarkFace(
    name: String?,
    modifier: Modifier = Modifier,
    fileId: String? = null,
    cache: MediaCache? = null,
    seed: String? = null,
    size: Dp = Bark.Space.x10,
    url: String? = null,
    faceId: String? = null,
    media: MediaCache? = null,
    avatarSeed: String? = null,
    draftId: String? = null,
) {
    val снимок = rememberПревью(fileId ?: url ?: faceId, cache ?: media).value
    if (снимок != null) {
        Image(
            снимок,
            contentDescription = name,
            modifier = modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        BarkAvatar(name, modifier, fallback = seed ?: avatarSeed ?: draftId, size = size)
    }
}
