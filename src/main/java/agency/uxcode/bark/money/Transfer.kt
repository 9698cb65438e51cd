package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

// ---------- Transfers ----------

@Serializable
data class Transfer(
    val id: String,
    val from_person_id: String? = null,
    val from_employee_name: String? = null,
    val to_person_id: String? = null,
    val to_employee_name: String? = null,
    val amount: Long,
    val status: String = "pending",
    val basis: String? = null,
    val transferred_at: String? = null,
    val confirmed_at: String? = null,
    val declined_at: String? = null,
    val decline_reason: String? = null,
    val created_at: String? = null,
    // Balances after the transfer, present only when the server returns them.
    val sender_balance_after: Long? = null,
    val receiver_balance_after: Long? = null,
    // True when the server answered with a replay of an earlier identical
    // request; absent in the response means false.
    val idempotent_replay: Boolean = false,
)
