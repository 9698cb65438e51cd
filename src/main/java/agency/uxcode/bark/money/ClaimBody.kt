/*
 * Holds serializable claim data; the snake_case property names are used directly as the encoded
 * field names.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input.
 */
@Serializable data class ClaimBody(
    val expense_category_id: String,
    val legal_entity_id: String,
    val title: String,
    val amount: Long,
    val site_id: String? = null,
    val no_receipt: Boolean = false,
    val receipt_file_ids: List<String> = emptyList(),
    val submit: Boolean = false,
    val spent_at: String? = null
)
