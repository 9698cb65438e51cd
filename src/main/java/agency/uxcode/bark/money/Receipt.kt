package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Ett kvitto kopplat till ett utlägg (`expense_claim_id`) och en fil (`file_id`).
 * `fiscal_sum` är valfri.
 */
@Serializable
data class Receipt(
    val id: String,
    val expense_claim_id: String,
    val file_id: String,
    val fiscal_sum: Long? = null,
)
