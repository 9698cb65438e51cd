package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/**
 * A duty check: a request the tech confirms. A request that is still
 * unconfirmed once its deadline has passed is a miss.
 */
@Serializable
data class DutyCheck(
    val id: String,
    val requested_at: String? = null,
    /** Null when the request has no deadline. */
    val deadline_at: String? = null,
    /** Set by a confirmation. */
    val confirmed_at: String? = null,
) {
    /**
     * With no deadline, an unconfirmed check stays awaiting and is never missed.
     */
    fun isAwaiting(nowMs: Long): Boolean =
        confirmed_at == null && (deadlineMs()?.let { it > nowMs } ?: true)

    /**
     * At exactly the deadline it counts as missed, so an unconfirmed check is always exactly one
     * of awaiting or missed.
     */
    fun isMissed(nowMs: Long): Boolean =
        confirmed_at == null && deadlineMs()?.let { it <= nowMs } == true

    private fun deadlineMs(): Long? = DutyTime.parse(deadline_at)
}
