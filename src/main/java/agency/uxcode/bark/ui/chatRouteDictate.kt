/*
 * Routes a finished recording: with no chat open or outside an assistant chat it goes out as a
 * voice message, otherwise it goes through the model's dictate and any non-null string comes back
 * into blockedDelegate.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.chat.VoiceRecorder

import androidx.compose.runtime.MutableState

suspend fun chatRouteDictate(
    model: ChatModel,
    записанное: VoiceRecorder.Recorded,
    blockedDelegate: MutableState<String?>,
) {
    val chat = model.chat
    if (chat == null || !chat.isAssistant) {
        // не в режиме диктовки — шлём голосовым сообщением
        model.sendVoice(записанное.file.readBytes())
        записанное.file.delete()
        return
    }
    val s = model.dictate(записанное.file.readBytes())
    if (s != null) blockedDelegate.value = s
    // The file is deleted on both paths, only after its bytes are read.
    записанное.file.delete()
}
