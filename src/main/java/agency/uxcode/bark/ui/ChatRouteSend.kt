/*
 * Sends a new message, or saves the current edit when one is in progress, reporting a non-null
 * save result.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import androidx.compose.runtime.MutableState

internal suspend fun chatRouteSend(model: ChatModel) {
    model.send()
}

suspend fun chatRouteSend(
    model: ChatModel,
    blockedDelegate: MutableState<String?>,
) {
    // Whether editing is null picks the branch: null sends a new message, and anything else saves
    // the edit instead.
    val editing = model.editing
    if (editing == null) model.send()
    else {
        val s = model.saveEdit()
        if (s != null) blockedDelegate.value = s
    }
}
