package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.data.MessageRow
import androidx.compose.runtime.MutableState
import java.io.File

internal suspend fun playMedia(
    cache: MediaCache,
    fid: String,
    m: MessageRow,
    blocked: MutableState<String?>,
    playingIsNote: MutableState<Boolean>,
    playing: MutableState<File?>,
) {
    val f = cache.full(fid)
    if (f == null) blocked.value = "Ролик не открылся. Появится связь — откройте чат заново."
    else {
        // Video notes are flagged before the file is set, so the flag is current when playing
        // changes.
        playingIsNote.value = m.kind == "video_note"
        playing.value = f
    }
}
