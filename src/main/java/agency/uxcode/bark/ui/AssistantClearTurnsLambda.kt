package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AssistantModel
import kotlinx.coroutines.CoroutineScope

private class AssistantClearTurnsLambda(private val model: AssistantModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs clearTurns on each invocation; the scope receiver is not used.
        model.clearTurns()
    }
}
