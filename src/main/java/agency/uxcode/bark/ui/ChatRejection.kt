/*
 * Rejects a message row through the chat model, gives haptic feedback on the outcome, and puts any
 * returned error text into the blocked-state holder.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.ui.ds.HapticFeedbackHelper

import androidx.compose.runtime.MutableState

suspend fun rejectAndReport(
    model: ChatModel,
    row: MessageRow,
    reason: String,
    feedback: HapticFeedbackHelper,
    blockedState: MutableState<String?>,
) {
    val error = model.reject(row, reason)
    // A null error counts as success; otherwise the error string is stored.
    if (error == null) feedback.принято() else feedback.отказ()
    if (error != null) blockedState.value = error
}
