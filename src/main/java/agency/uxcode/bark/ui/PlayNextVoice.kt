package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.chat.VoicePlayer
import agency.uxcode.bark.data.MessageRow
import androidx.compose.runtime.MutableState

internal suspend fun playNextVoice(next: MessageRow, cache: MediaCache, voice: VoicePlayer, playingVoiceId: MutableState<String?>) {
    // The chain stops silently if the next message has no file id or its file is unavailable.
    val nfid = next.fileId ?: return
    val nf = cache.full(nfid) ?: return
    playingVoiceId.value = next.localId
    voice.play(next.localId, nf) { playingVoiceId.value = null }
}
