/*
 * Holds one accountable person's record as a serializable data class, where every field except id
 * has a default.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; a missing level becomes "field".
 */
@Serializable
data class AccountablePerson(
    val id: String,
    val employee_id: String? = null,
    val employee_name: String = "",
    val level: String = "field",
    val balance: AccountableBalance? = null,
    val soft_limit: Long? = null,
    val over_soft_limit: Boolean? = null,
    val oldest_unreported_days: Int? = null,
)
