package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/** An amount, optionally tied to a legal entity. */
@Serializable
data class CashIssue(
    val id: String,
    val legal_entity_id: String? = null,
    val amount: Long = 0,
)
