/*
 * Shows a full-screen, zoomable viewer for a list of chat photo ids, opening at a clamped start
 * index. The index `номер` drives a LaunchedEffect: it resets zoom and pan, gets the full file
 * from `cache.full`, and decodes it to a bitmap on the IO dispatcher. Pinch and pan go through one
 * transformable state. Above zoom 1 it moves the image; at zoom 1 it adds up horizontal drag and,
 * past a threshold, changes `номер`, which reloads the photo. The save button calls `вГалерею` on
 * IO and shows its message for three seconds.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkIconButton

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.MediaStore

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Zoom level that a double tap applies when the photo is at zoom 1.
 */
private const val УВЕЛИЧЕНИЕ_ПО_ДВОЙНОМУ = 2.5f
/**
 * Horizontal drag in pixels, summed at zoom 1, needed to move one photo.
 */
private const val ПОРОГ_ЛИСТАНИЯ = 60f
/**
 * Upper bound for pinch zoom; the lower bound is 1.
 */
private const val ПРЕДЕЛ_УВЕЛИЧЕНИЯ = 4f

/**
 * Полноэкранный просмотр фото из переписки: можно приближать, листать, сохранять в галерею.
 * Полный файл берётся из кеша MediaCache.
 */
@Composable
fun PhotoViewerLayer(
    fileIds: List<String>,
    start: Int,
    cache: MediaCache,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the list and start, so a new list restarts the index; e.g. size 3 with start 5
    // gives 2, and an empty list gives 0.
    var номер by remember(fileIds, start) { mutableIntStateOf(start.coerceIn(0, maxOf(0, fileIds.size - 1))) }
    // The cached file behind the shown bitmap, kept so the save button copies the original bytes
    // rather than re-encoding the bitmap.
    var файл by remember { mutableStateOf<File?>(null) }
    var картинка by remember { mutableStateOf<ImageBitmap?>(null) }
    var итог by remember { mutableStateOf<String?>(null) }

    // зум/пан для текущего снимка
    var увеличение by remember { mutableFloatStateOf(1f) }
    var сдвигX by remember { mutableFloatStateOf(0f) }
    var сдвигY by remember { mutableFloatStateOf(0f) }
    var свайп by remember { mutableFloatStateOf(0f) } // накопленный горизонтальный драг при увеличении 1

    // подгружаем полный файл и декодируем, когда меняется номер
    LaunchedEffect(fileIds, номер) {
        // Clearing the bitmap first keeps the previous photo from showing under the new index;
        // until decoding ends, the fallback text is shown instead.
        картинка = null
        увеличение = 1f; сдвигX = 0f; сдвигY = 0f
        // An index outside the list, as with an empty list, leaves the bitmap null.
        val id = fileIds.getOrNull(номер) ?: return@LaunchedEffect
        val f = cache.full(id)
        файл = f
        картинка = f?.let {
            withContext(Dispatchers.IO) {
                // A decode that throws or returns null becomes null, so the fallback text is shown
                // and no exception leaves the effect.
                runCatching { BitmapFactory.decodeFile(it.absolutePath)?.asImageBitmap() }.getOrNull()
            }
        }
    }

    val transform = rememberTransformableState { zoomChange, panChange, _ ->
        увеличение = (увеличение * zoomChange).coerceIn(1f, ПРЕДЕЛ_УВЕЛИЧЕНИЯ)
        // For example, zoom 3 with zoomChange 1.5 gives 4.5, which is clamped to 4. Pinching out
        // below 1 clamps to 1 and switches to paging mode.
        if (увеличение > 1f) {
            // Dropping leftover drag while zoomed stops a page turn from firing right after
            // zooming back out.
            свайп = 0f
            сдвигX += panChange.x
            сдвигY += panChange.y
        } else {
            // At zoom 1 the image stays centred, and horizontal pan counts only toward paging.
            сдвигX = 0f; сдвигY = 0f
            свайп += panChange.x
            when {
                // A rightward drag of 25, 25 and then 15 px sums to 65 > 60, which steps back one
                // photo. Resetting the sum makes a longer drag need another 60 px per step. The
                // bounds checks stop paging at either end.
                свайп > ПОРОГ_ЛИСТАНИЯ && номер > 0 -> { номер -= 1; свайп = 0f }
                свайп < -ПОРОГ_ЛИСТАНИЯ && номер < fileIds.size - 1 -> { номер += 1; свайп = 0f }
            }
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.cameraBackdrop) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            val img = картинка
            if (img != null) {
                Image(
                    bitmap = img,
                    contentDescription = "Снимок из переписки",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer(
                            scaleX = увеличение,
                            scaleY = увеличение,
                            translationX = сдвигX,
                            translationY = сдвигY
                        )
                        .transformable(state = transform)
                        .pointerInput(номер) {
                            // Keyed on `номер`, so the tap detector restarts for each photo. A
                            // double tap toggles between zoom 1 with no pan and the fixed
                            // double-tap zoom.
                            detectTapGestures(onDoubleTap = {
                                if (увеличение > 1f) { увеличение = 1f; сдвигX = 0f; сдвигY = 0f }
                                else увеличение = УВЕЛИЧЕНИЕ_ПО_ДВОЙНОМУ
                            })
                        }
                )
            } else {
                // Shown both while a photo is loading and when the file or its decoding is
                // missing.
                Text(
                    "Снимок не открылся. Появится связь — откройте чат заново.",
                    style = BarkText.value, color = BarkColors.onCamera,
                    modifier = Modifier.padding(horizontal = Bark.Space.screenH)
                )
            }

            // Сверху: закрыть и сохранить
            Row(
                Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(Bark.Space.screenH),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                BarkIconButton(icon = BarkIcon.Cancel, contentDescription = "Закрыть снимок", onClick = onClose)
                val текущий = файл
                // Save is offered only once a bitmap has decoded and its file is known.
                if (img != null && текущий != null) {
                    BarkIconButton(icon = BarkIcon.Upload, contentDescription = "Сохранить в галерею", onClick = {
                        scope.launch {
                            // Uses the file captured at composition, so paging during the copy
                            // still saves the photo that was on screen.
                            итог = withContext(Dispatchers.IO) { вГалерею(context, текущий) }
                            // The message stays for three seconds, then clearing it removes the
                            // toast.
                            delay(3_000)
                            итог = null
                        }
                    })
                }
            }

            // Точки между снимками (когда их несколько)
            if (fileIds.size > 1) {
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(bottom = Bark.Space.x6),
                    horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                    verticalAlignment = Alignment.Top
                ) {
                    // One dot per id; the current index is fully opaque and the rest are at 40%
                    // alpha.
                    fileIds.indices.forEach { i ->
                        Box(
                            Modifier.size(6.dp).clip(CircleShape).background(
                                if (i == номер) BarkColors.onCamera else BarkColors.onCamera.copy(alpha = 0.4f)
                            )
                        )
                    }
                }
            }

            // Тост сохранения
            итог?.let {
                // Sits higher than the dots (x12 versus x6 bottom padding), so both can show
                // together.
                Text(
                    it, style = BarkText.value, color = BarkColors.onCamera,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = Bark.Space.x12)
                        .background(BarkColors.cameraBackdrop.copy(alpha = 0.82f))
                        .padding(horizontal = Bark.Space.x4, vertical = Bark.Space.x3)
                )
            }
        }
    }
}

/** Кладёт файл в галерею Pictures/Барк. Возвращает сообщение для тоста. */
@Suppress("DEPRECATION")
private fun вГалерею(context: Context, file: File): String {
    val успех = "Снимок в галерее"
    val отказ = "Не получилось сохранить. На телефоне кончилось место?"
    // Any exception thrown inside turns into the failure message through `getOrDefault`.
    return runCatching {
        // Below Android Q the code has no RELATIVE_PATH branch, so it returns a message without
        // writing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                // The entry is named from the cache file name with `.jpg` appended and is always
                // labelled JPEG.
                put(MediaStore.Images.Media.DISPLAY_NAME, "bark-${file.name}.jpg")
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Барк")
            }
            // A null URI from the resolver means no entry was created; it returns failure.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return отказ
            try {
                context.contentResolver.openOutputStream(uri)?.use { out ->
                    file.inputStream().use { it.copyTo(out) }
                }
            } catch (e: Exception) {
                // Removes the partly written gallery entry, then rethrows so that runCatching
                // reports failure.
                context.contentResolver.delete(uri, null, null)
                throw e
            }
            успех
        } else "На этой версии Android сохранить в галерею не получится."
    }.getOrDefault(отказ)
}
