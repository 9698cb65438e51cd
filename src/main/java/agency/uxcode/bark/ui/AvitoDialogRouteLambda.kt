package agency.uxcode.bark.ui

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
