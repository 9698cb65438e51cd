/*
 * Picks the ChatModel send call from the subtype of ВложениеКПоказу. When wasSent is true, it then
 * calls забыть on the shared item.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.share.Поделились
import androidx.compose.runtime.MutableState

internal suspend fun chatRouteSendAttachment(
    attachment: ВложениеКПоказу,
    file: ByteArray?,
    model: ChatModel,
    wasSent: Boolean,
    shared: Поделились?,
    blocked: MutableState<String?>,
) {
    when (attachment) {
        is ВложениеКПоказу.Снимок -> {
            // Each frame goes out as its own photo, and only the first passes true; three frames
            // pass true, false, false.
            attachment.кадры.forEachIndexed { index, frame ->
                model.sendPhoto(frame, index == 0)
            }
        }

        is ВложениеКПоказу.Файл -> {
            // A Файл with null bytes sends nothing. Otherwise blocked takes sendDocument's result
            // as returned, even null.
            if (file != null) {
                val name = attachment.имя
                blocked.value = model.sendDocument(file, name)
            }
        }

        is ВложениеКПоказу.Ролик -> {
            model.sendVideo(attachment.байты, false)
        }
    }
    // This runs whichever branch ran, even if nothing was sent.
    if (wasSent) {
        shared?.забыть()
    }
}
