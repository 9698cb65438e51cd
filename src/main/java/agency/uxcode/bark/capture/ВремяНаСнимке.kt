package agency.uxcode.bark.capture

import agency.uxcode.bark.ui.ds.BarkColors
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.ui.graphics.toArgb
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

/**
 * Human-readable time stamp ("dd.MM.yyyy HH:mm") drawn onto a frame: text on a
 * semi-transparent rounded backdrop in the bottom-right corner.
 */
object ВремяНаСнимке {

    /**
     * Locale.ROOT keeps digits and separators the same whatever the device locale.
     */
    private val ФОРМАТ = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.ROOT)

    /** Pure formatting. */
    fun текст(момент: Long, пояс: TimeZone = TimeZone.getDefault()): String =
        ФОРМАТ.format(Instant.ofEpochMilli(момент).atZone(пояс.toZoneId()))

    // Text size ≈ 3.5% of the short edge, then shrink-to-fit so the stamp never
    // clips the left edge on a narrow frame. Backdrop corner radius ≈ 30% of the
    // text size.
    const val ДОЛЯ_КЕГЛЯ = 0.035f
    private const val НАИМЕНЬШИЙ_КЕГЛЬ = 14f
    const val ДОЛЯ_ПОЛЯ = 0.025f
    private const val ПЛОТНОСТЬ_ПОДЛОЖКИ = 0.6f
    private const val ПОЛЕ_ПО_БОКАМ = 0.5f  // × text size
    private const val ПОЛЕ_СВЕРХУ_СНИЗУ = 0.35f
    private const val СКРУГЛЕНИЕ = 0.3f

    /** Draws the stamp into [кадр] in place (no bitmap reallocation). */
    fun нарисовать(кадр: Bitmap, текст: String) {
        // Example: a 1080×1920 frame gives short 1080, margin 27 px, text size 37.8 px and max
        // width 1026 px.
        val short = min(кадр.width, кадр.height).toFloat()
        val margin = short * ДОЛЯ_ПОЛЯ

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = BarkColors.onCamera.toArgb()
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            // Tabular figures keep the stamp width the same whichever digits appear.
            fontFeatureSettings = "tnum"
            textSize = max(НАИМЕНЬШИЙ_КЕГЛЬ, short * ДОЛЯ_КЕГЛЯ)
        }
        // Shrink-to-fit to the frame width minus both margins.
        val maxWidth = кадр.width - 2f * margin
        // Measured width does not scale exactly with text size, so the shrink is repeated. The
        // added textSize covers both side paddings (2 × 0.5), and 0.99 leaves slack. The result
        // can fall below НАИМЕНЬШИЙ_КЕГЛЬ.
        repeat(4) {
            val wider = textPaint.measureText(текст) + textPaint.textSize
            if (wider > maxWidth && maxWidth > 0f) textPaint.textSize *= maxWidth / wider * 0.99f
        }
        val fontSize = textPaint.textSize
        val textWidth = textPaint.measureText(текст)
        val bounds = Rect()
        textPaint.getTextBounds(текст, 0, текст.length, bounds)

        val padX = fontSize * ПОЛЕ_ПО_БОКАМ
        val padY = fontSize * ПОЛЕ_СВЕРХУ_СНИЗУ
        val right = кадр.width - margin
        val bottom = кадр.height - margin
        val left = right - textWidth - 2f * padX
        val top = bottom - bounds.height() - 2f * padY

        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = BarkColors.cameraBackdrop.copy(alpha = ПЛОТНОСТЬ_ПОДЛОЖКИ).toArgb()
        }.also {
            // Canvas needs a mutable bitmap, since the frame is drawn on in place.
            Canvas(кадр).drawRoundRect(RectF(left, top, right, bottom),
                fontSize * СКРУГЛЕНИЕ, fontSize * СКРУГЛЕНИЕ, it)
        }
        // Baseline: visually centered within the backdrop (adjust for the glyph top bearing).
        Canvas(кадр).drawText(текст, left + padX, top + padY - bounds.top, textPaint)
    }

    /** Runs [ImageProcessor.пережать] with the time stamp drawn onto the decoded frame. */
    fun наложить(jpeg: ByteArray,
                 поворот: Int,
                 момент: Long,
                 качество: Int,
                 пояс: TimeZone = TimeZone.getDefault()): ByteArray? {
        return ImageProcessor.пережать(jpeg, поворот, качество) {
            нарисовать(it, текст(момент, пояс))
        }
    }
}
