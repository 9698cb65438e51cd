/*
 * One incoming transfer row; fromName may be null, and isDeciding defaults to false.
 */
package agency.uxcode.bark.ui

data class IncomingTransferRow(
    val id: String,
    val fromName: String?,
    val amountKopecks: Long,
    val isDeciding: Boolean = false
)
