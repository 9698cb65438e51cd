/*
 * Closes the current user's own record via ProfileService, signing out on success or storing a
 * reason and next-step pair in closeError on failure.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AppState
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.ProfileService

import androidx.compose.runtime.MutableState

import kotlin.Pair
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun профильЗакрытьЗапись(
    state: AppState, closeError: MutableState<Pair<String, String>?>, closing: MutableState<Boolean>,
) {
    // runCatching also catches cancellation, which is rethrown so the coroutine still stops.
    runCatching { ProfileService.закрытьСвоюЗапись() }
        .onSuccess { state.signOut() }
        .onFailure { e ->
            if (e is CancellationException) throw e
            closeError.value = when (e) {
                is BarkError -> e.reasonText to (e.nextAction
                    ?: "Попробуйте ещё раз или спросите администратора.")
                else -> "Не получилось закрыть запись" to "Поймайте связь и попробуйте ещё раз."
            }
        }
    // Reached after either outcome, but not when cancellation is rethrown.
    closing.value = false
}
