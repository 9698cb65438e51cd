package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.chat.VoiceRecorder
import androidx.compose.runtime.MutableState

internal suspend fun sendRecording(model: ChatModel, rec: VoiceRecorder.Recorded, blocked: MutableState<String?>) {
    // Assistant chats take the recording as dictation, not as a voice message; a non-null report
    // is shown to the user.
    if (model.chat?.isAssistant == true) {
        val report = model.dictate(rec.file.readBytes())
        if (report != null) blocked.value = report
        rec.file.delete()
    } else {
        model.sendVoice(rec.file.readBytes())
        rec.file.delete()
    }
}
