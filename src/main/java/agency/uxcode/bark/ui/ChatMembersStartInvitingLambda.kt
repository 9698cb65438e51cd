package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatMembersModel
import kotlinx.coroutines.CoroutineScope

private class ChatMembersStartInvitingLambda(private val model: ChatMembersModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // No result is read from startInviting here, so blocked is never set.
        model.startInviting()
    }
}
