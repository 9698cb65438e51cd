/*
 * Holds values read from a receipt's fiscal QR string, mostly nullable, plus a fingerprint built
 * from three of them.
 */
package agency.uxcode.bark.money

/** Данные фискального QR-кода чека; [raw] — исходная строка. */
data class FiscalCode(
    val raw: String,
    val cashierTime: FiscalLocalTime?,
    val sumKopecks: Long?,
    val fn: String?,
    val documentNumber: String?,
    val fiscalSign: String?,
    val taxSystem: Int?,
    val hasDuplicateKeys: Boolean,
) {
    /**
     * A getter with no backing field, so it is recomputed on every read.
     */
    val fingerprint: String?
        get() = ReceiptFingerprint.make(fn, documentNumber, fiscalSign)
}
