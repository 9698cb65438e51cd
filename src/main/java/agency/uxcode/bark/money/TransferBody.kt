package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class TransferBody(
    val to_person_id: String,
    val amount: Long,
    val basis: String? = null,
    /** Defaults to false; only sent when set to true. */
    val confirm_immediately: Boolean = false,
)
