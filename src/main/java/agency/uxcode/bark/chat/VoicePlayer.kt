/*
 * Plays one audio file at a time through a single MediaPlayer, tracking which id is playing and a
 * playback rate that persists across clips. play calls stop first, so the previous player is
 * released. position, duration and seek act on the current player.
 */
package agency.uxcode.bark.chat

import android.media.MediaPlayer
import java.io.File

/**
 * Воспроизведение голосовых: play / seek / смена скорости / stop.
 * `onFinish` вызывается по окончании воспроизведения.
 * Ошибки MediaPlayer глотаются — голос best-effort и не валит вызывающего.
 */
class VoicePlayer {
    private var player: MediaPlayer? = null
    var playing: String? = null
        private set
    var rate: Float = 1.0f
        private set

    fun play(id: String, file: File, onFinish: () -> Unit) {
        stop()
        // Held outside the try so a player that fails in prepare or start can still be released.
        var созданный: MediaPlayer? = null
        try {
            val p = MediaPlayer().also { созданный = it }.apply {
                setDataSource(file.absolutePath)
                setOnCompletionListener {
                    // Completion clears playing but keeps player unreleased until the next stop or
                    // play.
                    playing = null
                    onFinish()
                }
                prepare()
                start()
            }
            применитьСкорость(p)
            player = p
            playing = id
        } catch (e: Throwable) {
            // битый/недоступный файл — воспроизведение best-effort
            try { созданный?.release() } catch (e2: Throwable) { }
        }
    }

    fun position(): Int = try { player?.currentPosition ?: 0 } catch (e: Throwable) { 0 }

    fun duration(): Int = try { player?.duration ?: 0 } catch (e: Throwable) { 0 }

    fun seek(fraction: Float) {
        val p = player ?: return
        try {
            // For example, 0.5 on a 10000 ms clip seeks to 5000 ms.
            p.seekTo((fraction.coerceIn(0f, 1f) * p.duration).toInt())
        } catch (e: Throwable) {
            // ignore
        }
    }

    /** 1× → 1.5× → 2× → 1×. */
    fun cycleRate() {
        // Any rate other than 1.0 or 1.5 falls back to 1.0.
        rate = when (rate) {
            1.0f -> 1.5f
            1.5f -> 2.0f
            else -> 1.0f
        }
        player?.let { применитьСкорость(it) }
    }

    private fun применитьСкорость(текущий: MediaPlayer) {
        try {
            текущий.playbackParams = текущий.playbackParams.setSpeed(rate)
        } catch (e: Throwable) {
            // ignore
        }
    }

    fun stop() {
        try { player?.stop() } catch (e: Throwable) { }
        try { player?.release() } catch (e: Throwable) { }
        player = null
        playing = null
    }
}
