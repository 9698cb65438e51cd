/*
 * Immutable duplicate-notice data; amount may be null, and onShowOriginal defaults to null.
 */
package agency.uxcode.bark.ui

data class DuplicateInfo(
    val firstSeenText: String,
    val claimTitle: String,
    val amountKopecks: Long?,
    val onShowOriginal: (() -> Unit)? = null
)
