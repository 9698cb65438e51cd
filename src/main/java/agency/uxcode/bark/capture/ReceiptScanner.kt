/*
 * Turns a camera luma buffer or an ARGB pixel array into a ReceiptScan by running ZXing's QR
 * reader on the image and then on its inverted copy. Decoded text goes through FiscalCodeParser:
 * it becomes Receipt when the parse yields a sum, fn or fiscal sign, otherwise ForeignCode, and
 * NoCode when neither polarity decodes. The object keeps no state and builds a new reader per
 * attempt.
 */
package agency.uxcode.bark.capture

import agency.uxcode.bark.money.FiscalCode
import agency.uxcode.bark.money.FiscalCodeParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** Decode pipeline: ZXing on a still or on camera preview buffers. */
object ReceiptScanner {
    /** qr content → scan result. */
    fun read(payload: String): ReceiptScan {
        val code = FiscalCodeParser.parse(payload)
        return if (code.isReceipt) ReceiptScan.Receipt(code) else ReceiptScan.ForeignCode(payload)
    }

    /** Decode one camera luminance buffer directly, with inverted retry. */
    fun scanLuminance(data: ByteArray, width: Int, height: Int): ReceiptScan =
        scan(
            PlanarYUVLuminanceSource(
                data,
                width,
                height,
                0,
                0,
                width,
                height,
                false,
            ),
        )

    /**
     * pixels holds one packed ARGB int per pixel, width * height of them.
     */
    fun scanPixels(pixels: IntArray, width: Int, height: Int): ReceiptScan =
        scan(RGBLuminanceSource(width, height, pixels))

    private fun scan(source: LuminanceSource): ReceiptScan {
        // The inverted copy catches light-on-dark codes; it is tried only when the plain image
        // yields no text.
        for (candidate in listOf(source, source.invert())) {
            val content = decode(candidate) ?: continue
            val result = read(content)
            // read returns only Receipt or ForeignCode, so the first decoded text ends the loop.
            if (result is ReceiptScan.Receipt || result is ReceiptScan.ForeignCode) return result
        }
        return ReceiptScan.NoCode
    }

    /**
     * A frame without a readable QR makes the reader throw, and every exception becomes null;
     * TRY_HARDER trades speed for a more thorough search.
     */
    private fun decode(source: LuminanceSource): String? = try {
        QRCodeReader()
            .decode(
                BinaryBitmap(HybridBinarizer(source)),
                mapOf(DecodeHintType.TRY_HARDER to true),
            )
            .text
    } catch (e: Exception) {
        null
    }

    /**
     * A parse with only fn set, for example, still counts as a receipt.
     */
    private val FiscalCode.isReceipt: Boolean
        get() = sumKopecks != null || fn != null || fiscalSign != null
}
