/*
 * Calls the model's deleteMessage for one message and writes any non-null result into the shared
 * blocked state.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.MessageRow
import androidx.compose.runtime.MutableState

internal suspend fun chatRouteDelete(
    model: ChatModel,
    message: MessageRow,
    blocked: MutableState<String?>,
) {
    val result = model.deleteMessage(message)
    // A null result leaves the earlier blocked value as it was; nothing clears it here.
    if (result != null) {
        blocked.value = result
    }
}
