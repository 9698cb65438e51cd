/*
 * Uploads photo bytes as a new file, attaches that file as the avatar, and publishes the returned
 * URL or an error text to app and screen state.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AppState
import agency.uxcode.bark.money.FilesService
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.ProfileService
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

/** Загрузить снимок как новый файл и прикрепить к лицу. Успех сохраняем в [AppState]. */
internal suspend fun uploadProfileAvatar(
    bytes: ByteArray,
    shareProgress: MutableState<Double?>,
    state: AppState,
    avatarUrl: MutableState<String?>,
    faceError: MutableState<String?>,
    submitting: MutableState<Boolean>,
) {
    runCatching {
        // setAvatar needs this upload's file id, so the two calls run in sequence, with upload
        // progress written into shareProgress meanwhile.
        val file = FilesService.upload(
            data = bytes, kind = "photo", fileName = "face.jpg",
            onProgress = { p -> shareProgress.value = p },
        )
        // The URL it returns becomes the block's result, which onSuccess receives.
        ProfileService.setAvatar(file.id)
    }.onSuccess { url ->
        state.rememberAvatar(url)
        avatarUrl.value = url
    }.onFailure { e ->
        if (e is CancellationException) throw e
        faceError.value = (e as? BarkError)?.humanText
            ?: "Снимок не ушёл. Поймайте связь и попробуйте ещё раз."
    }
    // Both are reset after either outcome, but a rethrown cancellation leaves them untouched.
    submitting.value = false
    shareProgress.value = null
}
