package agency.uxcode.bark.data

/**
 * Запись реестра fingerprint-ов чеков; [claimLocalId] — заявка, к которой
 * относится чек.
 */
data class FingerprintRow(
    val fingerprint: String,
    val claimLocalId: String?,
    val claimTitle: String,
    val amountKopecks: Long?,
    val cashierTimeText: String?,
    val firstSeenDeviceTs: Long,
)
