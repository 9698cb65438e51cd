/*
 * Holds a serializable request body: category id, amount and purpose are required, while site,
 * legal entity and device timestamp default to null.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class CashRequestBody(
    val expense_category_id: String,
    val amount: Long,
    val purpose: String,
    val site_id: String? = null,
    val legal_entity_id: String? = null,
    val device_created_at: String? = null,
)
