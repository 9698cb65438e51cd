package agency.uxcode.bark.ui

import agency.uxcode.bark.hiring.AvitoDialogsService
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The receiver scope is unused; only dialogId and state reach перечитать.
 */
private class AvitoDialogRouteLambda(
    private val dialogId: String, private val state: MutableState<AvitoDialogState?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        перечитать(dialogId, state)
    }
}

/** Перечитывает журнал разговора [dialogId] в [state]; при отказе журнал остаётся прежним. */
internal suspend fun перечитать(dialogId: String, state: MutableState<AvitoDialogState?>) {
    val было = state.value ?: AvitoDialogState()
    state.value = было.copy(isLoading = true, problem = null)
    state.value = try {
        было.copy(журнал = AvitoDialogsService.one(dialogId), isLoading = false)
    } catch (e: BarkError) {
        было.copy(isLoading = false, problem = e.humanText)
    }
}
