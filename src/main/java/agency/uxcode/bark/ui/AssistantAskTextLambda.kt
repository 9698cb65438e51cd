package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AssistantModel
import kotlinx.coroutines.CoroutineScope

private class AssistantAskTextLambda(private val model: AssistantModel, private val text: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Text is fixed at construction, so every invocation asks the same string.
        model.ask(text)
    }
}
