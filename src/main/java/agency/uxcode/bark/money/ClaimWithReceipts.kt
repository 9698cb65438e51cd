/*
 * Serializable claim record with an id, status and receipt list.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Missing status and receipts default to draft and empty.
 */
@Serializable
data class ClaimWithReceipts(
    val id: String,
    val status: String = "draft",
    val receipts: List<Receipt> = emptyList(),
)
