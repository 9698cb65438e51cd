/*
 * Refreshes the chat list by delegating straight to the model's refresh call.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatsModel

suspend fun refreshChats(model: ChatsModel) = model.refresh()
