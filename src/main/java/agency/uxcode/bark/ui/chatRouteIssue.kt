/*
 * Runs the model's issue on a row, signals accepted or refused through отдача, and shows any
 * returned string.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.ui.ds.Отдача

import androidx.compose.runtime.MutableState

suspend fun chatRouteIssue(
    model: ChatModel,
    row: MessageRow,
    отдача: Отдача,
    blockedDelegate: MutableState<String?>,
) {
    val s = model.issue(row)
    // A null result means success; any string means refusal and becomes the text shown.
    if (s == null) отдача.принято() else отдача.отказ()
    if (s != null) blockedDelegate.value = s
}
