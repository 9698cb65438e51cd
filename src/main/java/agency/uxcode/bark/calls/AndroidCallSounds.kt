/*
 * Plays Android call sounds: either a looping PCM ringback routed to the speaker in communication
 * mode, or the default ringtone plus a repeating vibration. The public calls share one state field
 * and one monitor. ringback() and ringtone() tear everything down in остановить() and then start
 * their sound, while silence() only tears down. Repeating the current state does nothing. A
 * main-thread watcher replays the ringtone every 500 ms if it has stopped.
 */
package agency.uxcode.bark.calls

import agency.uxcode.bark.diag.DiagLog
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings

/**
 * Звуки:
 *  - гудок исходящего — mono 8 kHz PCM в цикле через VOICE_COMMUNICATION
 *    (режим разговора, громкая связь);
 *  - мелодия входящего — RingtoneManager.TYPE_RINGTONE с атрибутами рингтона + вибрация,
 *    если телефон не в беззвучном режиме.
 * Мелодия стартует заново, если перестала играть, пока её не сняли через silence().
 */
class AndroidCallSounds(private val context: Context) : CallSounds {

    private var дорожка: AudioTrack? = null
    private var мелодия: Ringtone? = null
    private var слежение: Runnable? = null
    private val главный = Handler(Looper.getMainLooper())

    /**
     * Current sound: it makes repeated calls return early and tells остановить() whether the
     * communication audio mode must be undone.
     */
    private var звучит: SoundState = SoundState.НИЧЕГО

    @Synchronized
    override fun ringback() {
        if (звучит == SoundState.ГУДОК) return
        остановить()
        звучит = SoundState.ГУДОК
        runCatching {
            val такты = RingbackWave.cycle()
            // Routing is set before the track is built, so if a later step throws, the state stays
            // ГУДОК and the next stop still resets the mode.
            маршрутРазговора()
            val трек = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(RingbackWave.SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build(),
                )
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(такты.size * 2)
                .build()
            // In static mode the whole cycle is written once before play, and the buffer holds
            // samples × 2 bytes for 16-bit mono, e.g. 8000 samples need 16000 bytes.
            трек.write(такты, 0, такты.size)
            // A loop count of -1 repeats frames 0..size until stop(), and for 16-bit mono one
            // frame is one sample.
            трек.setLoopPoints(0, такты.size, -1)
            трек.play()
            дорожка = трек
        }.onFailure { DiagLog.write("[Звонок] гудок не пошёл: ${it.javaClass.simpleName}") }
    }

    @Synchronized
    override fun ringtone() {
        if (звучит == SoundState.МЕЛОДИЯ) return
        // This runs while звучит still holds the old state, so switching from ringback resets the
        // audio mode and turns the speaker off.
        остановить()
        звучит = SoundState.МЕЛОДИЯ
        runCatching { сыграть() }.onFailure { DiagLog.write("[Звонок] мелодия не пошла: ${it.javaClass.simpleName}") }
    }

    @Synchronized
    override fun silence() {
        if (звучит == SoundState.НИЧЕГО) return
        остановить()
        звучит = SoundState.НИЧЕГО
    }

    // --- рингтон ---

    private fun сыграть() {
        val аудио = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // With no AudioManager the mode is treated as normal, so vibration still starts.
        val режим = аудио?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL
        val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
            ?: Settings.System.DEFAULT_RINGTONE_URI
        val обычный = RingtoneManager.getRingtone(context, uri)
        // If no Ringtone is obtained there is no melody and no watcher, but the vibration below
        // may still run.
        if (обычный != null) {
            обычный.audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            обычный.play()
            мелодия = обычный
            // Перезапускаем мелодию, если она смолкла, пока её не сняли
            val сл = object : Runnable {
                override fun run() {
                    // This locks the outer instance, since plain this would be the Runnable. Once
                    // остановить() has set мелодия to null, the watcher returns without
                    // rescheduling.
                    synchronized(this@AndroidCallSounds) {
                        val ринг = мелодия ?: return
                        if (!ринг.isPlaying) runCatching { ринг.play() }
                        главный.postDelayed(this, ШАГ_СЛЕЖЕНИЯ_МС)
                    }
                }
            }
            слежение = сл
            главный.postDelayed(сл, ШАГ_СЛЕЖЕНИЯ_МС)
        }
        // Vibrates in normal and vibrate modes with a pattern of 0 ms off, 800 ms on and 700 ms
        // off, repeating from index 0 until cancel().
        if (режим != AudioManager.RINGER_MODE_SILENT) {
            вибратор()?.takeIf { it.hasVibrator() }?.vibrate(
                VibrationEffect.createWaveform(
                    longArrayOf(0, 800, 700),
                    0,
                ),
            )
        }
    }

    private fun вибратор(): Vibrator? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                ?.defaultVibrator
        else @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    private fun маршрутРазговора() {
        val аудио = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        аудио.mode = AudioManager.MODE_IN_COMMUNICATION
        аудио.isSpeakerphoneOn = true
    }

    private fun остановить() {
        слежение?.let { главный.removeCallbacks(it) }
        слежение = null
        // Each step is wrapped separately so that one failing call does not skip the rest.
        runCatching { дорожка?.stop() }
        runCatching { дорожка?.release() }
        дорожка = null
        runCatching { мелодия?.stop() }
        мелодия = null
        runCatching { вибратор()?.cancel() }
        // Сбрасываем режим разговора если гудок
        if (звучит == SoundState.ГУДОК) {
            runCatching {
                val аудио = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                аудио?.mode = AudioManager.MODE_NORMAL
                аудио?.isSpeakerphoneOn = false
            }
        }
    }

    private enum class SoundState { НИЧЕГО, ГУДОК, МЕЛОДИЯ }

    private companion object {
        const val ШАГ_СЛЕЖЕНИЯ_МС = 500L
    }
}
