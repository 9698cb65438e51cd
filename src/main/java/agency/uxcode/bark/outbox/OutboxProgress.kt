package agency.uxcode.bark.outbox

import kotlinx.serialization.Serializable

/**
 * Итоги шагов доставки элемента исходящей очереди.
 */
@Serializable
data class OutboxProgress(
    val fileId: String? = null,
    val claimServerId: String? = null,
    val receiptAttached: Boolean = false,
    val submitted: Boolean = false,
    val requestServerId: String? = null,
    val dutyShiftId: String? = null,
    val messageServerId: String? = null,
)
