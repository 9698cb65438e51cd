package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AssistantModel
import kotlinx.coroutines.CoroutineScope

private class AssistantAskLambda(private val model: AssistantModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Takes no text, so the no-argument ask overload is used.
        model.ask()
    }
}
