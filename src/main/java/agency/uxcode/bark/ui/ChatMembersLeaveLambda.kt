/*
 * Leaves the chat through the model; on success it clears isLoading and returns to the money
 * destination, otherwise the error text goes to blocked.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatMembersModel
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class ChatMembersLeaveLambda(
    private val model: ChatMembersModel, private val nav: NavHostController,
    private val blocked: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val err = model.leave()
        if (err == null) {
            model.isLeaving = false
            // inclusive = false keeps the money entry itself on the stack.
            nav.popBackStack("money", inclusive = false)
        } else {
            blocked.value = err
        }
    }
}
