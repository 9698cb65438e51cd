package agency.uxcode.bark.data

/**
 * Строка очереди исходящего.
 */
data class OutboxRow(
    val id: String,
    val ownerId: String,
    val kind: String,
    val payload: String,
    val createdAt: Long,
    val attempts: Int = 0,
    val nextAttemptAt: Long = 0,
    val state: Int = OutboxState.QUEUED,
    val lastErrorCode: String? = null,
    val lastErrorText: String? = null,
    val progress: String? = null,
    val attachName: String? = null,
)
