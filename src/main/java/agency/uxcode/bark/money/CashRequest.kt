/*
 * Holds one cash request as a serializable value: a required id and amount, optional ids and
 * display names for requester, site, category and legal entity, and a status that starts as
 * "pending".
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Keys are the snake_case property names as written; absent keys take their defaults, but decoding
 * fails when id or amount is missing.
 */
@Serializable
data class CashRequest(
    val id: String,
    val requester_employee_id: String? = null,
    val requester_name: String? = null,
    val site_id: String? = null,
    val site_name: String? = null,
    val expense_category_id: String? = null,
    val category_code: String? = null,
    val category_title: String? = null,
    val legal_entity_id: String? = null,
    val amount: Long,
    val purpose: String = "",
    val status: String = "pending",
    val reject_reason: String? = null,
    val created_at: String? = null,
    val balance_after: Long? = null,
    val idempotent_replay: Boolean = false
)
