/*
 * Records microphone audio into an AAC-in-MPEG-4 file named after the start timestamp, driving one
 * MediaRecorder through start, then stop or cancel. The recorder, file and start time are set
 * together only after start succeeds, and stop or cleanup clear them and return to IDLE. Any
 * failure releases the recorder and deletes the partial file.
 */
package agency.uxcode.bark.chat

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.io.IOException

/**
 * Запись голоса в `.m4a` (AAC в MP4-контейнере).
 * Отмена удаляет файл; слишком короткая запись — тоже.
 */
class VoiceRecorder(private val context: Context, private val dir: File) {

    enum class State { IDLE, RECORDING }

    data class Recorded(val file: File, val millis: Long)

    var state = State.IDLE
        private set

    private var recorder: MediaRecorder? = null
    private var файл: File? = null
    private var началось = 0L

    /** Старт записи; false — микрофон занят/нет прав. */
    fun start(now: Long = System.currentTimeMillis()): Boolean {
        // A second start while recording reports success and keeps the first file.
        if (state == State.RECORDING) return true
        return try {
            dir.mkdirs()
            val кадр = File(dir, "voice-$now.m4a")
            // API 31 and up use the Context constructor; older versions use the deprecated
            // no-argument one.
            val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            // MediaRecorder needs this order: source, output format, encoder and its settings,
            // then prepare and start.
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setAudioSamplingRate(ЧАСТОТА)
            rec.setAudioEncodingBitRate(ПОТОК)
            rec.setOutputFile(кадр.absolutePath)
            rec.prepare()
            rec.start()
            recorder = rec
            файл = кадр
            началось = now
            state = State.RECORDING
            true
        } catch (_: RuntimeException) { прибрать(); false }
        catch (_: IOException) { прибрать(); false }
    }

    /** Стоп; слишком короткая/пустая — null + файл удалён. */
    fun stop(now: Long = System.currentTimeMillis()): Recorded? {
        // Without an active recorder, stop returns null.
        val rec = recorder ?: return null
        val кадр = файл
        // Duration uses the caller's clock: a start at 1000 and a stop at 4500 give 3500 ms.
        val длина = now - началось
        return try {
            rec.stop()
            rec.release()
            recorder = null
            state = State.IDLE
            файл = null
            // A file under 2000 bytes is deleted and null is returned.
            if (кадр == null || !кадр.exists() || кадр.length() < МИНИМУМ_БАЙТ) {
                кадр?.delete(); null
            } else Recorded(кадр, длина)
        } catch (_: RuntimeException) { прибрать(); null }
    }

    fun cancel() = прибрать()

    private fun прибрать() {
        // runCatching lets the remaining cleanup run even if release throws.
        runCatching { recorder?.release() }
        recorder = null
        файл?.delete()
        файл = null
        state = State.IDLE
    }

    companion object {
        const val ЧАСТОТА = 22_050
        const val ПОТОК = 32_000
        /** Файл меньше этого размера считается пустым и удаляется. */
        const val МИНИМУМ_БАЙТ = 2_000L
    }
}
