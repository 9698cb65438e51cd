package agency.uxcode.bark.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

/**
 * Data access for claims, receipt fingerprints, the cached balance, outbox jobs, categories
 * and local metadata. Claim listings are by local id descending.
 */
@Dao
interface MoneyDao {

    @Upsert
    suspend fun saveClaim(row: ClaimRow)

    @Query("SELECT * FROM money_claim WHERE localId = :localId")
    suspend fun claim(localId: String): ClaimRow?

    @Query("UPDATE money_claim SET state = :state WHERE localId = :localId")
    suspend fun setClaimState(localId: String, state: Int)

    @Query("UPDATE money_claim SET receiptFileId = :fileId WHERE localId = :localId")
    suspend fun setReceiptFileId(localId: String, fileId: String)

    /**
     * Only the newest 100 claims are emitted unless a limit is passed.
     */
    @Query("SELECT * FROM money_claim WHERE ownerId = :ownerId ORDER BY localId DESC LIMIT :limit")
    fun claimsFlow(ownerId: String, limit: Int = 100): Flow<List<ClaimRow>>

    @Query("SELECT * FROM money_claim WHERE ownerId = :ownerId AND serverId IN (:serverIds) ORDER BY localId DESC")
    suspend fun claimsByServerIds(ownerId: String, serverIds: List<String>): List<ClaimRow>

    /**
     * Matches on serverId alone, so a matching row is deleted whatever its owner.
     */
    @Query("DELETE FROM money_claim WHERE serverId = :serverRowId")
    suspend fun dropServerTwin(serverRowId: String)

    @Query("DELETE FROM money_claim WHERE localId = :localId")
    suspend fun dropClaim(localId: String)

    /**
     * Skips a conflicting row instead of replacing it; returns the new rowid, or -1 when skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun rememberFingerprint(row: FingerprintRow): Long

    /**
     * If several rows share a fingerprint, only one is returned.
     */
    @Query("SELECT * FROM receipt_fingerprint WHERE fingerprint = :fingerprint LIMIT 1")
    suspend fun fingerprint(fingerprint: String): FingerprintRow?

    @Query("SELECT * FROM balance_snapshot WHERE id = 1 LIMIT 1")
    fun balanceFlow(): Flow<BalanceSnapshotRow?>

    @Query("SELECT * FROM balance_snapshot WHERE id = 1 LIMIT 1")
    suspend fun balance(): BalanceSnapshotRow?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveBalance(row: BalanceSnapshotRow)

    /**
     * Debits the cached balance at once, floored at zero, so the screen shows the new figure
     * without waiting for the network. The next sync replaces it with the server's figure.
     */
    @Query("UPDATE balance_snapshot SET notReported = MAX(0, notReported - :kopecks) WHERE id = 1")
    suspend fun applyLocalSpend(kopecks: Long)

    /**
     * Only this owner's unacked (not done) jobs whose time has come are eligible. Jobs of kind
     * 'delete_secret' go first, then the earliest nextAttemptAt, then insertion order. Returns
     * null when nothing is due.
     */
    @Query("SELECT * FROM outbox_job WHERE ownerId = :ownerId AND nextAttemptAt <= :now AND state <> 3 ORDER BY CASE kind WHEN 'delete_secret' THEN 0 ELSE 1 END, nextAttemptAt ASC, rowid ASC LIMIT 1")
    suspend fun nextDueJob(ownerId: String, now: Long): OutboxRow?

    @Upsert
    suspend fun enqueue(row: OutboxRow)

    @Query("SELECT * FROM outbox_job WHERE id = :id")
    suspend fun job(id: String): OutboxRow?

    @Query("SELECT COUNT(*) FROM outbox_job WHERE ownerId = :ownerId AND state <> 3")
    fun pendingCountFlow(ownerId: String): Flow<Int>

    @Query("DELETE FROM outbox_job WHERE id = :id")
    suspend fun removeJob(id: String)

    @Query("SELECT * FROM expense_category ORDER BY sortOrder ASC")
    suspend fun categories(): List<CategoryRow>

    /**
     * Rows with an existing key are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(rows: List<CategoryRow>)

    @Query("DELETE FROM expense_category")
    suspend fun clearCategories()

    /**
     * Null when the key has no row.
     */
    @Query("SELECT value FROM meta WHERE key = :key")
    suspend fun meta(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putMeta(row: MetaRow)

    /**
     * Includes acked jobs, unlike nextDueJob.
     */
    @Query("SELECT * FROM outbox_job WHERE ownerId = :ownerId ORDER BY rowid ASC")
    suspend fun allJobs(ownerId: String): List<OutboxRow>

    /**
     * Moves this owner's jobs from state 2 back to state 1; other owners' rows are left alone.
     */
    @Query("UPDATE outbox_job SET state = 1 WHERE state = 2 AND ownerId = :ownerId")
    suspend fun releaseAbandonedJobs(ownerId: String)

    // ===== Owner reset =====

    @Query("DELETE FROM money_claim")
    suspend fun wipeClaims()

    @Query("DELETE FROM receipt_fingerprint")
    suspend fun wipeFingerprints()

    @Query("DELETE FROM outbox_job")
    suspend fun wipeJobs()

    @Query("DELETE FROM balance_snapshot")
    suspend fun wipeBalance()

    @Query("DELETE FROM meta")
    suspend fun wipeMemory()

    @Query("DELETE FROM chat_message")
    suspend fun wipeMessages()

    @Query("DELETE FROM chat")
    suspend fun wipeChats()

    /** Clears every local table so nothing of the previous owner survives. */
    @Transaction
    suspend fun wipeForNewOwner() {
        // These run in one transaction, so either every table is cleared or none is.
        wipeClaims()
        wipeFingerprints()
        wipeJobs()
        wipeBalance()
        clearCategories()
        wipeMemory()
        wipeMessages()
        wipeChats()
    }
}
