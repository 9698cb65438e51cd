/*
 * Holds one claim as an immutable record; its server-side fields, serverId and serverTs, may be
 * null, as may most descriptive fields.
 */
package agency.uxcode.bark.data

/**
 * Being a data class, it gets equality and copy() over all seventeen fields.
 */
data class ClaimRow(
    val localId: String,
    val serverId: String?,
    val ownerId: String,
    val state: Int,
    val amountKopecks: Long?,
    val title: String,
    val categoryId: String?,
    val categoryTitle: String?,
    val legalEntityId: String?,
    val siteId: String?,
    val noReceipt: Boolean,
    val cashierTimeText: String?,
    val deviceTs: Long,
    val serverTs: Long?,
    val blockedReason: String?,
    val fiscalRaw: String? = null,
    /** Идентификатор файла чека. */
    val receiptFileId: String? = null,
)
