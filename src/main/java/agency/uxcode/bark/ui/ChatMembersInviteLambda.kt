package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatMembersModel
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ChatMembersInviteLambda(
    private val model: ChatMembersModel, private val blocked: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A non-null result from invite is stored in blocked; null leaves blocked unchanged.
        model.invite()?.let { blocked.value = it }
    }
}
