/*
 * Calls the chat model's older with no arguments, nothing more.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel

suspend fun chatRouteOlder(model: ChatModel) {
    model.older()
}
