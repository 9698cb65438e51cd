package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatMembersModel
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ChatMembersMuteLambda(
    private val model: ChatMembersModel, private val silent: Boolean,
    private val blocked: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // silent is passed through as is; a non-null result is written to blocked, null is
        // ignored.
        model.setMuted(silent)?.let { blocked.value = it }
    }
}
