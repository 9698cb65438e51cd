/*
 * Shows a rounded square thumbnail for an attachment, decoded from the file the media cache
 * returns, with a photo icon on a plate until a bitmap exists. The loader gives a State that
 * starts at null and restarts whenever fileId or media changes, and the box redraws once the State
 * gets a bitmap.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.chat.MediaCache
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Превью вложения [fileId] из [media]; пока его нет — плашка с иконкой снимка. */
@Composable
fun BarkThumb(
    fileId: String?,
    media: MediaCache?,
    modifier: Modifier = Modifier,
    size: Dp = Bark.Hit.min,
) {
    // Reading .value during composition subscribes this composable, so it recomposes when the
    // loader replaces null with a bitmap.
    val картинка = rememberПревью(fileId, media).value
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(Bark.Radius.control))
            .background(BarkColors.plate),
        contentAlignment = Alignment.Center,
    ) {
        if (картинка != null) {
            // Crop fills the whole square and cuts off the overflow of images that are not square.
            Image(картинка, contentDescription = null, modifier = Modifier.size(size), contentScale = ContentScale.Crop)
        } else {
            BarkIconView(BarkIcon.Photo, size = BarkIconSize.Inline, tint = BarkColors.textSub)
        }
    }
}

/** Превью файла [fileId]: null, пока не скачано или если скачать не вышло. */
@Composable
internal fun rememberПревью(fileId: String?, media: MediaCache?): State<ImageBitmap?> =
    produceState<ImageBitmap?>(null, fileId, media) {
        // A null id or a null cache gives null without any work. Otherwise the cache lookup and
        // the decoding run on the IO dispatcher. If the cache has no file or the file fails to
        // decode, the value becomes null and the icon stays.
        value = if (fileId == null || media == null) null else withContext(Dispatchers.IO) {
            media.thumb(fileId)?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() }
        }
    }
