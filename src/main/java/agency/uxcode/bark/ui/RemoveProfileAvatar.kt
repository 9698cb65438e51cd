/*
 * Detaches the avatar through the profile service, then clears it in app state and on screen, or
 * shows an error text.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AppState
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.ProfileService
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

/** Открепить аватарку от лица. */
internal suspend fun removeProfileAvatar(
    state: AppState,
    avatarUrl: MutableState<String?>,
    faceError: MutableState<String?>,
    submitting: MutableState<Boolean>,
) {
    // Any cancellation caught here is rethrown in onFailure rather than shown as an error.
    runCatching { ProfileService.removeAvatar() }
        .onSuccess {
            state.rememberAvatar(null)
            avatarUrl.value = null
        }
        .onFailure { e ->
            if (e is CancellationException) throw e
            faceError.value = (e as? BarkError)?.humanText
                ?: "Не получилось убрать. Попробуйте ещё раз."
        }
    // Runs after success or an ordinary failure, releasing the submit state.
    submitting.value = false
}
