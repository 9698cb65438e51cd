/*
 * Asks the chat model to build a draft from a message row.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.MessageRow

suspend fun draftFromRow(model: ChatModel, row: MessageRow) {
    model.draftFrom(row)
}
