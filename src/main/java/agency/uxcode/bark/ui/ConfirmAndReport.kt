package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.chat.OperationDraft
import agency.uxcode.bark.data.MessageRow
import androidx.compose.runtime.MutableState

internal suspend fun confirmAndReport(model: ChatModel, m: MessageRow, draft: OperationDraft, blocked: MutableState<String?>) {
    // Queued needs no feedback; NeedsPerson and Refused both show their reason to the user.
    when (val r = model.confirmDraft(m, draft)) {
        is ChatModel.Confirmed.Queued -> {}
        is ChatModel.Confirmed.NeedsPerson -> blocked.value = r.reason
        is ChatModel.Confirmed.Refused -> blocked.value = r.reason
    }
}
