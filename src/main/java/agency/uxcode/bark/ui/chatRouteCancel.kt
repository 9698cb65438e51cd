/*
 * Hands a message row to the chat model's cancel, nothing more.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.MessageRow

suspend fun chatRouteCancel(model: ChatModel, row: MessageRow) {
    model.cancel(row)
}
