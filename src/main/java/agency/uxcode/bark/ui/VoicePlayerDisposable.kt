/*
 * Stops voice playback when the Compose effect that returned this result is disposed.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.VoicePlayer

import androidx.compose.runtime.DisposableEffectResult

class VoicePlayerDisposable(private val voice: VoicePlayer) : DisposableEffectResult {
    override fun dispose() = voice.stop()
}
