package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatMembersModel
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda with a CoroutineScope receiver; the scope itself is never used.
 */
private class ChatMembersLoadLambda(private val model: ChatMembersModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.load()
    }
}
