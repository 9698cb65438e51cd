package agency.uxcode.bark.capture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * The single place captured frames are sized and compressed into JPEG, with the longest side capped at
 * [ПОТОЛОК_СТОРОНЫ] by default. Everything here runs synchronously on the caller's thread.
 */
object ImageProcessor {
    const val ПОТОЛОК_СТОРОНЫ = 2048

    /** Decode a downsampled, mutable frame from in-memory bytes. Null when undecodable. */
    fun изБайтов(байты: ByteArray, потолок: Int = ПОТОЛОК_СТОРОНЫ): Bitmap? =
        прочитать(потолок) { BitmapFactory.decodeByteArray(байты, 0, байты.size, it) }

    /** Decode a downsampled, mutable frame from a file on disk. Null when undecodable. */
    fun изФайла(файл: File, потолок: Int = ПОТОЛОК_СТОРОНЫ): Bitmap? =
        прочитать(потолок) { BitmapFactory.decodeFile(файл.path, it) }

    /** Bounds-probe [разобрать] to pick a power-of-two [inSampleSize] that brings the longest side to or below [потолок]. */
    private fun прочитать(потолок: Int, разобрать: (BitmapFactory.Options) -> Bitmap?): Bitmap? {
        // A bounds-only decode fills outWidth/outHeight and allocates no pixels. On undecodable
        // input these stay non-positive, so the check below returns null.
        val probe = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching { разобрать(probe) }
        val largest = maxOf(probe.outWidth, probe.outHeight)
        if (largest <= 0) return null
        var sample = 1
        // Integer halving of the sample size, as BitmapFactory honours powers of two. A 5000 px
        // longest side with a 2048 ceiling gives 5000, then 2500, then 1250, so the sample is 4.
        while (largest / sample > потолок) sample *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            // A mutable result lets развернуть() hand back the same frame and lets дорисовать draw
            // on it in place.
            inMutable = true
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // runCatching catches any Throwable, including an OutOfMemoryError during the decode, and
        // turns it into null.
        return runCatching { разобрать(options) }.getOrNull()
    }

    /** The rotation an image needs to display upright, plus whether it was mirrored. */
    data class Orientation(val градусы: Int, val зеркало: Boolean) {
        override fun toString(): String = "Ориентация(градусы=$градусы, зеркало=$зеркало)"

        companion object {
            val ПРЯМО = Orientation(0, false)
        }
    }

    /**
     * Read EXIF orientation from the stream [открыть] returns, closing it afterwards.
     * A null stream or an unreadable EXIF degrades to upright, never crashes.
     */
    fun ориентация(открыть: () -> InputStream?): Orientation = runCatching {
        открыть()?.use {
            val exif = ExifInterface(it)
            Orientation(exif.rotationDegrees, exif.isFlipped)
        }
    }.getOrNull() ?: Orientation.ПРЯМО

    /**
     * Bake [градусы] (and [зеркало]) into [кадр], returning a fresh *mutable* ARGB_8888 bitmap of the
     * rotated bounds and recycling [кадр]. On failure it returns null and leaves [кадр] live for the
     * caller. When nothing needs changing and [кадр] is already mutable, [кадр] itself is returned,
     * never recycled.
     */
    fun развернуть(кадр: Bitmap, градусы: Int, зеркало: Boolean = false): Bitmap? {
        // Normalizes any input into 0..359. For example, -90 becomes 270 and 450 becomes 90.
        val deg = ((градусы % 360) + 360) % 360
        // An immutable frame is still copied below even with no change, so callers always get a
        // mutable bitmap.
        if (deg == 0 && !зеркало && кадр.isMutable) return кадр
        val matrix = Matrix()
        // The scale is posted before the rotation, so mirroring is applied first and the rotation
        // second.
        if (зеркало) matrix.postScale(-1f, 1f)
        matrix.postRotate(deg.toFloat())
        val bounds = RectF(0f, 0f, кадр.width.toFloat(), кадр.height.toFloat())
        matrix.mapRect(bounds)
        // Shifts the mapped bounds back to the origin. At 90°, for example, x coordinates land in
        // the negative range and would otherwise draw off-canvas.
        matrix.postTranslate(-bounds.left, -bounds.top)
        val rotated = runCatching {
            Bitmap.createBitmap(
                bounds.width().roundToInt(), bounds.height().roundToInt(), Bitmap.Config.ARGB_8888,
            )
        }.getOrNull() ?: return null
        Canvas(rotated).drawBitmap(кадр, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        // Reattach the source alpha: duplicating ARGB_8888 yields a hasAlpha=true bitmap, so without this a
        // fully-opaque photo is wastefully flattened onto white by сжать().
        rotated.setHasAlpha(кадр.hasAlpha())
        кадр.recycle()
        return rotated
    }

    /**
     * JPEG-encode [кадр] (consuming it), flattening any alpha onto white first.
     * Returns null if the encode failed. Recycles [кадр].
     */
    fun сжать(кадр: Bitmap, качество: Int): ByteArray? {
        // Only frames with alpha are copied onto white. Opaque frames are compressed directly.
        val opaque = if (кадр.hasAlpha()) наБелом(кадр) else кадр
        if (opaque == null) {
            кадр.recycle()
            return null
        }
        val out = ByteArrayOutputStream()
        val ok = runCatching { opaque.compress(Bitmap.CompressFormat.JPEG, качество, out) }.getOrDefault(false)
        // Identity check, so that a frame is never recycled twice when no white copy was made.
        if (opaque !== кадр) opaque.recycle()
        кадр.recycle()
        return if (ok) out.toByteArray() else null
    }

    /**
     * Re-encode [байты]: bake [градусы] (and [зеркало]) in, hand the upright frame to [дорисовать]
     * to annotate in place, then JPEG-compress.
     */
    fun пережать(
        байты: ByteArray,
        градусы: Int,
        качество: Int,
        зеркало: Boolean = false,
        дорисовать: ((Bitmap) -> Unit)? = null,
    ): ByteArray? {
        val decoded = изБайтов(байты) ?: return null
        return довести(decoded, градусы, зеркало, качество, дорисовать)
    }

    /** [развернуть] + [дорисовать] + [сжать] in one step. */
    fun довести(
        прочитанный: Bitmap,
        градусы: Int,
        зеркало: Boolean,
        качество: Int,
        дорисовать: ((Bitmap) -> Unit)?,
    ): ByteArray? {
        val frame = развернуть(прочитанный, градусы, зеркало)
        if (frame == null) {
            // This is the only path where развернуть() left the source bitmap live, so it is
            // released here.
            прочитанный.recycle()
            return null
        }
        // развернуть() succeeded, so it either recycled `прочитанный` or returned it as `frame` — do NOT
        // recycle it here. Only the failure branch above still owns `прочитанный`.
        дорисовать?.invoke(frame)
        return сжать(frame, качество)
    }

    /** Composite [кадр] over opaque white into a new opaque bitmap, or null on allocation failure. */
    private fun наБелом(кадр: Bitmap): Bitmap? {
        val out = runCatching { Bitmap.createBitmap(кадр.width, кадр.height, Bitmap.Config.ARGB_8888) }
            .getOrNull() ?: return null
        val canvas = Canvas(out)
        canvas.drawColor(android.graphics.Color.WHITE)
        canvas.drawBitmap(кадр, 0f, 0f, null)
        out.setHasAlpha(false)
        return out
    }
}
