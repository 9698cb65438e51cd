package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel

internal suspend fun chatRouteSend(model: ChatModel) {
    // No result is read here, so this route never changes blocked.
    model.send()
}
