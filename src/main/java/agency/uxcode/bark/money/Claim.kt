/*
 * Holds one claim decoded from snake_case JSON by kotlinx.serialization, where fields with
 * defaults may be absent from the input.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless id, title, amount, status and created_at are present; no_receipt falls
 * back to false and receipts to an empty list when missing.
 */
@Serializable
data class Claim(
    val id: String,
    val title: String,
    val amount: Long,
    val status: String,
    @SerialName("category_title") val category_title: String? = null,
    @SerialName("created_at") val created_at: String,
    @SerialName("balance_after") val balance_after: Long? = null,
    @SerialName("person_name") val person_name: String? = null,
    @SerialName("no_receipt") val no_receipt: Boolean = false,
    @SerialName("spent_at") val spent_at: String? = null,
    val receipts: List<Receipt> = emptyList(),
)
