/*
 * Serializable receipt payload with a required file id and optional fiscal fields that default to
 * null.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptBody(
    val file_id: String,
    val fiscal_fn: String? = null,
    val fiscal_i: String? = null,
    val fiscal_fp: String? = null,
    val fiscal_sum: Long? = null,
    val fiscal_at: String? = null,
)
