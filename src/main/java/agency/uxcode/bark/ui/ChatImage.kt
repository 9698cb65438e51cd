/*
 * Shows a chat photo in a fixed-height rounded card, either by cache id or from a file on disk.
 * The id variant first reads the cache during composition through прочитать; if that gives
 * nothing, an effect keyed on fileId asks cache.thumb for a thumbnail file and decodes it into
 * state. Each variant picks what the card shows: the image, an error caption (id variant only) or
 * a photo icon. Both variants wrap their content in Рамка.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkText

import android.graphics.BitmapFactory

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import java.io.File

// Высота карточки снимка.
private val ВЫСОТА = 180.dp

// Снимок из чата по fileId: сначала берётся из кеша, иначе подгружается миниатюра.
// Пока её нет — заглушка; если не удалось — подпись об ошибке.
@Composable
fun ChatImage(
    fileId: String,
    cache: MediaCache,
    modifier: Modifier = Modifier,
    onOpen: (() -> Unit)? = null,
) {
    // State is keyed on fileId, so a new id resets both the bitmap and the failure flag. A photo
    // already in the cache is decoded right here and appears without a placeholder frame.
    val картинка = remember(fileId) { mutableStateOf(прочитать(cache, fileId)) }
    val неОткрылось = remember(fileId) { mutableStateOf(false) }

    LaunchedEffect(fileId) {
        // A bitmap from the cache means there is nothing to load. The effect restarts only when
        // fileId changes.
        if (картинка.value != null) return@LaunchedEffect
        val file = cache.thumb(fileId)
        // A missing thumbnail file counts as failure, so the caption replaces the icon.
        if (file == null) {
            неОткрылось.value = true
            return@LaunchedEffect
        }
        // A decode exception and a null decode result both end as null.
        картинка.value = runCatching { BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap() }.getOrNull()
        // The flag follows the decode result. For example, a corrupt file gives a null bitmap,
        // which sets the flag to true and shows the caption.
        неОткрылось.value = картинка.value == null
    }

    Рамка(modifier, onOpen) {
        // Branch order: the bitmap wins, then the failure caption. Otherwise loading is still in
        // progress and the icon shows.
        val bitmap = картинка.value
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = "Снимок в переписке",
                modifier = Modifier.fillMaxWidth().height(ВЫСОТА),
                contentScale = ContentScale.Crop,
            )
        } else if (неОткрылось.value) {
            Text(
                text = "Снимок не открылся. Появится связь — откройте чат заново.",
                modifier = Modifier.padding(Bark.Space.x3),
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
        } else {
            BarkIconView(BarkIcon.Photo, size = BarkIconSize.Control, tint = BarkColors.textSub)
        }
    }
}

// Снимок с диска — тот, что отправляется.
@Composable
fun ChatImage(
    file: File,
    modifier: Modifier = Modifier,
    onOpen: (() -> Unit)? = null,
) {
    // Перечитывается, когда меняется путь или время изменения файла.
    val картинка = remember(file.path, file.lastModified()) {
        // Decoding runs during composition. A failure gives null, and the placeholder icon stays.
        runCatching { BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap() }.getOrNull()
    }

    Рамка(modifier, onOpen) {
        if (картинка != null) {
            Image(
                bitmap = картинка,
                contentDescription = "Снимок, который отправляется",
                modifier = Modifier.fillMaxWidth().height(ВЫСОТА),
                contentScale = ContentScale.Crop,
            )
        } else {
            BarkIconView(BarkIcon.Photo, size = BarkIconSize.Control, tint = BarkColors.textSub)
        }
    }
}

/**
 * The card shared by both variants has a fixed height and rounded corners, and it centres its
 * content. It is clickable only when onOpen is non-null, so a card without a handler ignores taps.
 */
@Composable
private fun Рамка(modifier: Modifier, onOpen: (() -> Unit)?, content: @Composable () -> Unit) {
    // The clip comes before the background, so the background is cut to the rounded shape.
    val box = modifier
        .fillMaxWidth()
        .height(ВЫСОТА)
        .clip(RoundedCornerShape(Bark.Radius.compactCard))
        .background(BarkColors.bg)
    Box(
        modifier = if (onOpen != null) box.clickable(onClick = onOpen) else box,
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

// Снимок из кеша, если он там уже есть; null, если файла нет или он не декодировался.
private fun прочитать(cache: MediaCache, fileId: String): ImageBitmap? =
    cache.cached(fileId)?.let { file ->
        runCatching { BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap() }.getOrNull()
    }
