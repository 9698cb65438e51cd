/*
 * Reads a picked document through the content resolver, then either stores its bytes with a file
 * preview or sets a message asking to pick again.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.share.ЧужиеФайлыСистемы
import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun loadPickedFile(
    context: Context,
    uri: android.net.Uri,
    blockedState: MutableState<String?>,
    fileBytesState: MutableState<ByteArray?>,
    previewState: MutableState<ВложениеКПоказу?>,
) {
    // An exception while opening or reading, or a null stream, gives null bytes.
    val bytes = runCatching {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }.getOrNull()
    if (bytes == null) {
        blockedState.value = "Файл не открылся. Выберите его заново."
    } else {
        fileBytesState.value = bytes
        // The name falls back to the URI's last path segment, then to empty.
        previewState.value = ВложениеКПоказу.Файл(
            ЧужиеФайлыСистемы(context.contentResolver).имя(uri) ?: uri.lastPathSegment.orEmpty(), bytes.size,
        )
    }
}
