package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatMembersModel
import agency.uxcode.bark.chat.ChatMemberOut
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ChatMembersRemoveLambda(
    private val model: ChatMembersModel, private val member: ChatMemberOut,
    private val blocked: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A non-null result from remove goes into blocked; null leaves any earlier value in place.
        model.remove(member)?.let { blocked.value = it }
    }
}
