package agency.uxcode.bark.calls

import kotlin.math.PI
import kotlin.math.sin

/** тот же гудок, обычный PCM: юнит-тестам не нужен ни AudioTrack, ни эмулятор. */
object RingbackWave {
    const val SAMPLE_RATE = 8_000
    const val FREQUENCY_HZ = 425
    private const val LEVEL = 0.35
    const val TONE_MS = 1_000
    const val PAUSE_MS = 4_000
    private const val FADE_MS = 10

    /** один цикл «гудок … тишина» как PCM-буфер. */
    fun cycle(): ShortArray {
        val tone = SAMPLE_RATE * TONE_MS / 1_000
        val pause = SAMPLE_RATE * PAUSE_MS / 1_000
        // 8000 tone + 32000 silent samples = 40000, one 5 s cycle.
        val cycle = ShortArray(tone + pause)
        val fade = SAMPLE_RATE * FADE_MS / 1_000
        for (i in 0 until tone) {
            // Ramps over 80 samples at each end so the tone starts and stops without a click.
            val envelope = minOf(1.0, i.toDouble() / fade, (tone - 1 - i).toDouble() / fade)
            val sample = LEVEL * envelope * sin(2.0 * PI * FREQUENCY_HZ * i / SAMPLE_RATE)
            cycle[i] = (sample * Short.MAX_VALUE).toInt().toShort()
        }
        return cycle
    }
}
