/*
 * Sends a reaction string for a message through the model, writing any non-null result into
 * blocked.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.MessageRow
import androidx.compose.runtime.MutableState

internal suspend fun chatRouteReact(
    model: ChatModel,
    message: MessageRow,
    reaction: String,
    blocked: MutableState<String?>,
) {
    val result = model.react(message, reaction)
    // On null, blocked keeps its previous value.
    if (result != null) {
        blocked.value = result
    }
}
