package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.chat.VoicePlayer
import agency.uxcode.bark.data.MessageRow
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun playVoiceMessage(
    cache: MediaCache,
    fid: String,
    m: MessageRow,
    voice: VoicePlayer,
    blocked: MutableState<String?>,
    playingVoiceId: MutableState<String?>,
    model: ChatModel,
    scope: CoroutineScope,
) {
    val f = cache.full(fid)
    if (f == null) blocked.value = "Голосовое не открылось. Появится связь — откройте чат заново."
    else {
        playingVoiceId.value = m.localId
        // On completion the list is read afresh; if this message is gone, nothing follows. Only
        // one following voice message autoplays, because playNextVoice's callback just clears the
        // id.
        voice.play(m.localId, f) {
            playingVoiceId.value = null
            // When playback ends, continue with the following message if it is also a voice message
            model.messages.dropWhile { it.localId != m.localId }.drop(1).firstOrNull()?.let { next ->
                if (next.kind == "voice") scope.launch { playNextVoice(next, cache, voice, playingVoiceId) }
            }
        }
    }
}
