/*
 * Calls the model's togglePin for a message and stores any non-null result in blocked.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.MessageRow
import androidx.compose.runtime.MutableState

internal suspend fun chatRouteTogglePin(
    model: ChatModel,
    message: MessageRow,
    blocked: MutableState<String?>,
) {
    val result = model.togglePin(message)
    // On null, blocked stays unchanged.
    if (result != null) {
        blocked.value = result
    }
}
