package agency.uxcode.bark.capture

import agency.uxcode.bark.money.FiscalCode

/** What one frame's worth of QR detection produced. */
sealed interface ReceiptScan {
    data class Receipt(val code: FiscalCode) : ReceiptScan
    /**
     * A decoded QR whose parse has no sum, fn or sign.
     */
    data class ForeignCode(val payload: String) : ReceiptScan
    data object NoCode : ReceiptScan
}
