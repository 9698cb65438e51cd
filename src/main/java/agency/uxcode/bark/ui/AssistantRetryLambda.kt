package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AssistantModel
import kotlinx.coroutines.CoroutineScope

private class AssistantRetryLambda(private val model: AssistantModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each invocation calls retry again; the scope receiver is never read.
        model.retry()
    }
}
