/*
 * Loads frames for the picked gallery URIs, merges them into the current preview, and stores the
 * merged set.
 */
package agency.uxcode.bark.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun loadGalleryPick(
    context: Context,
    uris: List<android.net.Uri>,
    previewState: MutableState<ВложениеКПоказу?>,
    blockedState: MutableState<String?>,
) {
    val frames = кадрыИзГалереи(context.contentResolver, uris)
    val result = добавитьКадры(previewState.value, frames)
    previewState.value = result.набор
    // The preview is replaced even when the merge also returns a message.
    result.скажи?.let { blockedState.value = it }
}
