package agency.uxcode.bark.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Снимок баланса, присланный сервером. Одна строка (id = 1).
 */
@Entity(tableName = "balance_snapshot")
data class BalanceSnapshotRow(
    @PrimaryKey val id: Int = 1,
    val personId: String?,
    val issued: Long,
    val writtenOff: Long,
    val confirmed: Long,
    val underReview: Long,
    val rejected: Long,
    val unconfirmedBalance: Long,
    val notReported: Long,
    val inTransitOut: Long,
    val inTransitIn: Long,
    val companyOwes: Boolean,
    val explanation: String,
    val serverTs: Long,
    /** Время получения снимка на устройстве. */
    val deviceTs: Long,
)
