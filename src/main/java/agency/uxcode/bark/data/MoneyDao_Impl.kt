package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ConvertToStringTemplate")
@Generated(
    value = ["androidx.room.RoomProcessor"],
)
public class MoneyDao_Impl(
    __db: RoomDatabase,
) : MoneyDao {
    private val db: RoomDatabase

    private val insertAdapterOfFingerprintRow: EntityInsertAdapter<FingerprintRow>

    private val insertAdapterOfCategoryRow: EntityInsertAdapter<CategoryRow>

    private val upsertAdapterOfClaimRow: EntityUpsertAdapter<ClaimRow>

    private val upsertAdapterOfBalanceSnapshotRow: EntityUpsertAdapter<BalanceSnapshotRow>

    private val upsertAdapterOfOutboxRow: EntityUpsertAdapter<OutboxRow>

    private val upsertAdapterOfMetaRow: EntityUpsertAdapter<MetaRow>
    init {
        this.db = __db
        this.insertAdapterOfFingerprintRow = FingerprintRowInsert()
        this.insertAdapterOfCategoryRow = CategoryRowInsert()
        this.upsertAdapterOfClaimRow = EntityUpsertAdapter<ClaimRow>(ClaimRowInsert(), ClaimRowUpdate())
        this.upsertAdapterOfBalanceSnapshotRow = EntityUpsertAdapter<BalanceSnapshotRow>(BalanceSnapshotRowInsert(), BalanceSnapshotRowUpdate())
        this.upsertAdapterOfOutboxRow = EntityUpsertAdapter<OutboxRow>(OutboxRowInsert(), OutboxRowUpdate())
        this.upsertAdapterOfMetaRow = EntityUpsertAdapter<MetaRow>(MetaRowInsert(), MetaRowUpdate())
    }

    public override suspend fun saveClaim(row: ClaimRow): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfClaimRow.upsert(_connection, row)
    }

    public override suspend fun rememberFingerprint(row: FingerprintRow): Long = performSuspending(db, false, true) { _connection ->
        val _result: Long = insertAdapterOfFingerprintRow.insertAndReturnId(_connection, row)
        _result
    }

    public override suspend fun saveBalance(row: BalanceSnapshotRow): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfBalanceSnapshotRow.upsert(_connection, row)
    }

    public override suspend fun enqueue(row: OutboxRow): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfOutboxRow.upsert(_connection, row)
    }

    public override suspend fun insertCategories(rows: List<CategoryRow>): Unit = performSuspending(db, false, true) { _connection ->
        insertAdapterOfCategoryRow.insert(_connection, rows)
    }

    public override suspend fun putMeta(row: MetaRow): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfMetaRow.upsert(_connection, row)
    }

    public override suspend fun claim(localId: String): ClaimRow? {
        val _sql: String = "SELECT * FROM money_claim WHERE localId = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localId)
                val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
                val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                val _columnIndexOfAmountKopecks: Int = getColumnIndexOrThrow(_stmt, "amountKopecks")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryTitle: Int = getColumnIndexOrThrow(_stmt, "categoryTitle")
                val _columnIndexOfLegalEntityId: Int = getColumnIndexOrThrow(_stmt, "legalEntityId")
                val _columnIndexOfSiteId: Int = getColumnIndexOrThrow(_stmt, "siteId")
                val _columnIndexOfNoReceipt: Int = getColumnIndexOrThrow(_stmt, "noReceipt")
                val _columnIndexOfCashierTimeText: Int = getColumnIndexOrThrow(_stmt, "cashierTimeText")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _columnIndexOfServerTs: Int = getColumnIndexOrThrow(_stmt, "serverTs")
                val _columnIndexOfBlockedReason: Int = getColumnIndexOrThrow(_stmt, "blockedReason")
                val _columnIndexOfFiscalRaw: Int = getColumnIndexOrThrow(_stmt, "fiscalRaw")
                val _columnIndexOfReceiptFileId: Int = getColumnIndexOrThrow(_stmt, "receiptFileId")
                val _result: ClaimRow?
                if (_stmt.step()) {
                    val _tmpLocalId: String
                    _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
                    val _tmpServerId: String?
                    if (_stmt.isNull(_columnIndexOfServerId)) {
                        _tmpServerId = null
                    } else {
                        _tmpServerId = _stmt.getText(_columnIndexOfServerId)
                    }
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpState: Int
                    _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
                    val _tmpAmountKopecks: Long?
                    if (_stmt.isNull(_columnIndexOfAmountKopecks)) {
                        _tmpAmountKopecks = null
                    } else {
                        _tmpAmountKopecks = _stmt.getLong(_columnIndexOfAmountKopecks)
                    }
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryTitle: String?
                    if (_stmt.isNull(_columnIndexOfCategoryTitle)) {
                        _tmpCategoryTitle = null
                    } else {
                        _tmpCategoryTitle = _stmt.getText(_columnIndexOfCategoryTitle)
                    }
                    val _tmpLegalEntityId: String?
                    if (_stmt.isNull(_columnIndexOfLegalEntityId)) {
                        _tmpLegalEntityId = null
                    } else {
                        _tmpLegalEntityId = _stmt.getText(_columnIndexOfLegalEntityId)
                    }
                    val _tmpSiteId: String?
                    if (_stmt.isNull(_columnIndexOfSiteId)) {
                        _tmpSiteId = null
                    } else {
                        _tmpSiteId = _stmt.getText(_columnIndexOfSiteId)
                    }
                    val _tmpNoReceipt: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNoReceipt).toInt()
                    _tmpNoReceipt = _tmp != 0
                    val _tmpCashierTimeText: String?
                    if (_stmt.isNull(_columnIndexOfCashierTimeText)) {
                        _tmpCashierTimeText = null
                    } else {
                        _tmpCashierTimeText = _stmt.getText(_columnIndexOfCashierTimeText)
                    }
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    val _tmpServerTs: Long?
                    if (_stmt.isNull(_columnIndexOfServerTs)) {
                        _tmpServerTs = null
                    } else {
                        _tmpServerTs = _stmt.getLong(_columnIndexOfServerTs)
                    }
                    val _tmpBlockedReason: String?
                    if (_stmt.isNull(_columnIndexOfBlockedReason)) {
                        _tmpBlockedReason = null
                    } else {
                        _tmpBlockedReason = _stmt.getText(_columnIndexOfBlockedReason)
                    }
                    val _tmpFiscalRaw: String?
                    if (_stmt.isNull(_columnIndexOfFiscalRaw)) {
                        _tmpFiscalRaw = null
                    } else {
                        _tmpFiscalRaw = _stmt.getText(_columnIndexOfFiscalRaw)
                    }
                    val _tmpReceiptFileId: String?
                    if (_stmt.isNull(_columnIndexOfReceiptFileId)) {
                        _tmpReceiptFileId = null
                    } else {
                        _tmpReceiptFileId = _stmt.getText(_columnIndexOfReceiptFileId)
                    }
                    _result = ClaimRow(_tmpLocalId,_tmpServerId,_tmpOwnerId,_tmpState,_tmpAmountKopecks,_tmpTitle,_tmpCategoryId,_tmpCategoryTitle,_tmpLegalEntityId,_tmpSiteId,_tmpNoReceipt,_tmpCashierTimeText,_tmpDeviceTs,_tmpServerTs,_tmpBlockedReason,_tmpFiscalRaw,_tmpReceiptFileId)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun setClaimState(localId: String, state: Int): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE money_claim SET state = ? WHERE localId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, state.toLong())
            _argIndex = 2
            _stmt.bindText(_argIndex, localId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun setReceiptFileId(localId: String, fileId: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE money_claim SET receiptFileId = ? WHERE localId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, fileId)
            _argIndex = 2
            _stmt.bindText(_argIndex, localId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override fun claimsFlow(ownerId: String, limit: Int): Flow<List<ClaimRow>> {
        val _sql: String = "SELECT * FROM money_claim WHERE ownerId = ? ORDER BY localId DESC LIMIT ?"
        return createFlow(db, false, arrayOf("money_claim")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
                val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                val _columnIndexOfAmountKopecks: Int = getColumnIndexOrThrow(_stmt, "amountKopecks")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryTitle: Int = getColumnIndexOrThrow(_stmt, "categoryTitle")
                val _columnIndexOfLegalEntityId: Int = getColumnIndexOrThrow(_stmt, "legalEntityId")
                val _columnIndexOfSiteId: Int = getColumnIndexOrThrow(_stmt, "siteId")
                val _columnIndexOfNoReceipt: Int = getColumnIndexOrThrow(_stmt, "noReceipt")
                val _columnIndexOfCashierTimeText: Int = getColumnIndexOrThrow(_stmt, "cashierTimeText")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _columnIndexOfServerTs: Int = getColumnIndexOrThrow(_stmt, "serverTs")
                val _columnIndexOfBlockedReason: Int = getColumnIndexOrThrow(_stmt, "blockedReason")
                val _columnIndexOfFiscalRaw: Int = getColumnIndexOrThrow(_stmt, "fiscalRaw")
                val _columnIndexOfReceiptFileId: Int = getColumnIndexOrThrow(_stmt, "receiptFileId")
                val _result: MutableList<ClaimRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ClaimRow
                    val _tmpLocalId: String
                    _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
                    val _tmpServerId: String?
                    if (_stmt.isNull(_columnIndexOfServerId)) {
                        _tmpServerId = null
                    } else {
                        _tmpServerId = _stmt.getText(_columnIndexOfServerId)
                    }
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpState: Int
                    _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
                    val _tmpAmountKopecks: Long?
                    if (_stmt.isNull(_columnIndexOfAmountKopecks)) {
                        _tmpAmountKopecks = null
                    } else {
                        _tmpAmountKopecks = _stmt.getLong(_columnIndexOfAmountKopecks)
                    }
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryTitle: String?
                    if (_stmt.isNull(_columnIndexOfCategoryTitle)) {
                        _tmpCategoryTitle = null
                    } else {
                        _tmpCategoryTitle = _stmt.getText(_columnIndexOfCategoryTitle)
                    }
                    val _tmpLegalEntityId: String?
                    if (_stmt.isNull(_columnIndexOfLegalEntityId)) {
                        _tmpLegalEntityId = null
                    } else {
                        _tmpLegalEntityId = _stmt.getText(_columnIndexOfLegalEntityId)
                    }
                    val _tmpSiteId: String?
                    if (_stmt.isNull(_columnIndexOfSiteId)) {
                        _tmpSiteId = null
                    } else {
                        _tmpSiteId = _stmt.getText(_columnIndexOfSiteId)
                    }
                    val _tmpNoReceipt: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNoReceipt).toInt()
                    _tmpNoReceipt = _tmp != 0
                    val _tmpCashierTimeText: String?
                    if (_stmt.isNull(_columnIndexOfCashierTimeText)) {
                        _tmpCashierTimeText = null
                    } else {
                        _tmpCashierTimeText = _stmt.getText(_columnIndexOfCashierTimeText)
                    }
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    val _tmpServerTs: Long?
                    if (_stmt.isNull(_columnIndexOfServerTs)) {
                        _tmpServerTs = null
                    } else {
                        _tmpServerTs = _stmt.getLong(_columnIndexOfServerTs)
                    }
                    val _tmpBlockedReason: String?
                    if (_stmt.isNull(_columnIndexOfBlockedReason)) {
                        _tmpBlockedReason = null
                    } else {
                        _tmpBlockedReason = _stmt.getText(_columnIndexOfBlockedReason)
                    }
                    val _tmpFiscalRaw: String?
                    if (_stmt.isNull(_columnIndexOfFiscalRaw)) {
                        _tmpFiscalRaw = null
                    } else {
                        _tmpFiscalRaw = _stmt.getText(_columnIndexOfFiscalRaw)
                    }
                    val _tmpReceiptFileId: String?
                    if (_stmt.isNull(_columnIndexOfReceiptFileId)) {
                        _tmpReceiptFileId = null
                    } else {
                        _tmpReceiptFileId = _stmt.getText(_columnIndexOfReceiptFileId)
                    }
                    _item = ClaimRow(_tmpLocalId,_tmpServerId,_tmpOwnerId,_tmpState,_tmpAmountKopecks,_tmpTitle,_tmpCategoryId,_tmpCategoryTitle,_tmpLegalEntityId,_tmpSiteId,_tmpNoReceipt,_tmpCashierTimeText,_tmpDeviceTs,_tmpServerTs,_tmpBlockedReason,_tmpFiscalRaw,_tmpReceiptFileId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun claimsByServerIds(ownerId: String, serverIds: List<String>): List<ClaimRow> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM money_claim WHERE ownerId = ? AND serverId IN (")
        val _inputSize: Int = serverIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") ORDER BY localId DESC")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                _argIndex = 2
                for (_item: String in serverIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
                val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                val _columnIndexOfAmountKopecks: Int = getColumnIndexOrThrow(_stmt, "amountKopecks")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryTitle: Int = getColumnIndexOrThrow(_stmt, "categoryTitle")
                val _columnIndexOfLegalEntityId: Int = getColumnIndexOrThrow(_stmt, "legalEntityId")
                val _columnIndexOfSiteId: Int = getColumnIndexOrThrow(_stmt, "siteId")
                val _columnIndexOfNoReceipt: Int = getColumnIndexOrThrow(_stmt, "noReceipt")
                val _columnIndexOfCashierTimeText: Int = getColumnIndexOrThrow(_stmt, "cashierTimeText")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _columnIndexOfServerTs: Int = getColumnIndexOrThrow(_stmt, "serverTs")
                val _columnIndexOfBlockedReason: Int = getColumnIndexOrThrow(_stmt, "blockedReason")
                val _columnIndexOfFiscalRaw: Int = getColumnIndexOrThrow(_stmt, "fiscalRaw")
                val _columnIndexOfReceiptFileId: Int = getColumnIndexOrThrow(_stmt, "receiptFileId")
                val _result: MutableList<ClaimRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ClaimRow
                    val _tmpLocalId: String
                    _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
                    val _tmpServerId: String?
                    if (_stmt.isNull(_columnIndexOfServerId)) {
                        _tmpServerId = null
                    } else {
                        _tmpServerId = _stmt.getText(_columnIndexOfServerId)
                    }
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpState: Int
                    _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
                    val _tmpAmountKopecks: Long?
                    if (_stmt.isNull(_columnIndexOfAmountKopecks)) {
                        _tmpAmountKopecks = null
                    } else {
                        _tmpAmountKopecks = _stmt.getLong(_columnIndexOfAmountKopecks)
                    }
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryTitle: String?
                    if (_stmt.isNull(_columnIndexOfCategoryTitle)) {
                        _tmpCategoryTitle = null
                    } else {
                        _tmpCategoryTitle = _stmt.getText(_columnIndexOfCategoryTitle)
                    }
                    val _tmpLegalEntityId: String?
                    if (_stmt.isNull(_columnIndexOfLegalEntityId)) {
                        _tmpLegalEntityId = null
                    } else {
                        _tmpLegalEntityId = _stmt.getText(_columnIndexOfLegalEntityId)
                    }
                    val _tmpSiteId: String?
                    if (_stmt.isNull(_columnIndexOfSiteId)) {
                        _tmpSiteId = null
                    } else {
                        _tmpSiteId = _stmt.getText(_columnIndexOfSiteId)
                    }
                    val _tmpNoReceipt: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNoReceipt).toInt()
                    _tmpNoReceipt = _tmp != 0
                    val _tmpCashierTimeText: String?
                    if (_stmt.isNull(_columnIndexOfCashierTimeText)) {
                        _tmpCashierTimeText = null
                    } else {
                        _tmpCashierTimeText = _stmt.getText(_columnIndexOfCashierTimeText)
                    }
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    val _tmpServerTs: Long?
                    if (_stmt.isNull(_columnIndexOfServerTs)) {
                        _tmpServerTs = null
                    } else {
                        _tmpServerTs = _stmt.getLong(_columnIndexOfServerTs)
                    }
                    val _tmpBlockedReason: String?
                    if (_stmt.isNull(_columnIndexOfBlockedReason)) {
                        _tmpBlockedReason = null
                    } else {
                        _tmpBlockedReason = _stmt.getText(_columnIndexOfBlockedReason)
                    }
                    val _tmpFiscalRaw: String?
                    if (_stmt.isNull(_columnIndexOfFiscalRaw)) {
                        _tmpFiscalRaw = null
                    } else {
                        _tmpFiscalRaw = _stmt.getText(_columnIndexOfFiscalRaw)
                    }
                    val _tmpReceiptFileId: String?
                    if (_stmt.isNull(_columnIndexOfReceiptFileId)) {
                        _tmpReceiptFileId = null
                    } else {
                        _tmpReceiptFileId = _stmt.getText(_columnIndexOfReceiptFileId)
                    }
                    _item = ClaimRow(_tmpLocalId,_tmpServerId,_tmpOwnerId,_tmpState,_tmpAmountKopecks,_tmpTitle,_tmpCategoryId,_tmpCategoryTitle,_tmpLegalEntityId,_tmpSiteId,_tmpNoReceipt,_tmpCashierTimeText,_tmpDeviceTs,_tmpServerTs,_tmpBlockedReason,_tmpFiscalRaw,_tmpReceiptFileId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun dropServerTwin(serverRowId: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM money_claim WHERE serverId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, serverRowId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun dropClaim(localId: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM money_claim WHERE localId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun fingerprint(fingerprint: String): FingerprintRow? {
        val _sql: String = "SELECT * FROM receipt_fingerprint WHERE fingerprint = ? LIMIT 1"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, fingerprint)
                val _columnIndexOfFingerprint: Int = getColumnIndexOrThrow(_stmt, "fingerprint")
                val _columnIndexOfClaimLocalId: Int = getColumnIndexOrThrow(_stmt, "claimLocalId")
                val _columnIndexOfClaimTitle: Int = getColumnIndexOrThrow(_stmt, "claimTitle")
                val _columnIndexOfAmountKopecks: Int = getColumnIndexOrThrow(_stmt, "amountKopecks")
                val _columnIndexOfCashierTimeText: Int = getColumnIndexOrThrow(_stmt, "cashierTimeText")
                val _columnIndexOfFirstSeenDeviceTs: Int = getColumnIndexOrThrow(_stmt, "firstSeenDeviceTs")
                val _result: FingerprintRow?
                if (_stmt.step()) {
                    val _tmpFingerprint: String
                    _tmpFingerprint = _stmt.getText(_columnIndexOfFingerprint)
                    val _tmpClaimLocalId: String?
                    if (_stmt.isNull(_columnIndexOfClaimLocalId)) {
                        _tmpClaimLocalId = null
                    } else {
                        _tmpClaimLocalId = _stmt.getText(_columnIndexOfClaimLocalId)
                    }
                    val _tmpClaimTitle: String
                    _tmpClaimTitle = _stmt.getText(_columnIndexOfClaimTitle)
                    val _tmpAmountKopecks: Long?
                    if (_stmt.isNull(_columnIndexOfAmountKopecks)) {
                        _tmpAmountKopecks = null
                    } else {
                        _tmpAmountKopecks = _stmt.getLong(_columnIndexOfAmountKopecks)
                    }
                    val _tmpCashierTimeText: String?
                    if (_stmt.isNull(_columnIndexOfCashierTimeText)) {
                        _tmpCashierTimeText = null
                    } else {
                        _tmpCashierTimeText = _stmt.getText(_columnIndexOfCashierTimeText)
                    }
                    val _tmpFirstSeenDeviceTs: Long
                    _tmpFirstSeenDeviceTs = _stmt.getLong(_columnIndexOfFirstSeenDeviceTs)
                    _result = FingerprintRow(_tmpFingerprint,_tmpClaimLocalId,_tmpClaimTitle,_tmpAmountKopecks,_tmpCashierTimeText,_tmpFirstSeenDeviceTs)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun balanceFlow(): Flow<BalanceSnapshotRow?> {
        val _sql: String = "SELECT * FROM balance_snapshot WHERE id = 1 LIMIT 1"
        return createFlow(db, false, arrayOf("balance_snapshot")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "personId")
                val _columnIndexOfIssued: Int = getColumnIndexOrThrow(_stmt, "issued")
                val _columnIndexOfWrittenOff: Int = getColumnIndexOrThrow(_stmt, "writtenOff")
                val _columnIndexOfConfirmed: Int = getColumnIndexOrThrow(_stmt, "confirmed")
                val _columnIndexOfUnderReview: Int = getColumnIndexOrThrow(_stmt, "underReview")
                val _columnIndexOfRejected: Int = getColumnIndexOrThrow(_stmt, "rejected")
                val _columnIndexOfUnconfirmedBalance: Int = getColumnIndexOrThrow(_stmt, "unconfirmedBalance")
                val _columnIndexOfNotReported: Int = getColumnIndexOrThrow(_stmt, "notReported")
                val _columnIndexOfInTransitOut: Int = getColumnIndexOrThrow(_stmt, "inTransitOut")
                val _columnIndexOfInTransitIn: Int = getColumnIndexOrThrow(_stmt, "inTransitIn")
                val _columnIndexOfCompanyOwes: Int = getColumnIndexOrThrow(_stmt, "companyOwes")
                val _columnIndexOfExplanation: Int = getColumnIndexOrThrow(_stmt, "explanation")
                val _columnIndexOfServerTs: Int = getColumnIndexOrThrow(_stmt, "serverTs")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _result: BalanceSnapshotRow?
                if (_stmt.step()) {
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpPersonId: String?
                    if (_stmt.isNull(_columnIndexOfPersonId)) {
                        _tmpPersonId = null
                    } else {
                        _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    }
                    val _tmpIssued: Long
                    _tmpIssued = _stmt.getLong(_columnIndexOfIssued)
                    val _tmpWrittenOff: Long
                    _tmpWrittenOff = _stmt.getLong(_columnIndexOfWrittenOff)
                    val _tmpConfirmed: Long
                    _tmpConfirmed = _stmt.getLong(_columnIndexOfConfirmed)
                    val _tmpUnderReview: Long
                    _tmpUnderReview = _stmt.getLong(_columnIndexOfUnderReview)
                    val _tmpRejected: Long
                    _tmpRejected = _stmt.getLong(_columnIndexOfRejected)
                    val _tmpUnconfirmedBalance: Long
                    _tmpUnconfirmedBalance = _stmt.getLong(_columnIndexOfUnconfirmedBalance)
                    val _tmpNotReported: Long
                    _tmpNotReported = _stmt.getLong(_columnIndexOfNotReported)
                    val _tmpInTransitOut: Long
                    _tmpInTransitOut = _stmt.getLong(_columnIndexOfInTransitOut)
                    val _tmpInTransitIn: Long
                    _tmpInTransitIn = _stmt.getLong(_columnIndexOfInTransitIn)
                    val _tmpCompanyOwes: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfCompanyOwes).toInt()
                    _tmpCompanyOwes = _tmp != 0
                    val _tmpExplanation: String
                    _tmpExplanation = _stmt.getText(_columnIndexOfExplanation)
                    val _tmpServerTs: Long
                    _tmpServerTs = _stmt.getLong(_columnIndexOfServerTs)
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    _result = BalanceSnapshotRow(_tmpId,_tmpPersonId,_tmpIssued,_tmpWrittenOff,_tmpConfirmed,_tmpUnderReview,_tmpRejected,_tmpUnconfirmedBalance,_tmpNotReported,_tmpInTransitOut,_tmpInTransitIn,_tmpCompanyOwes,_tmpExplanation,_tmpServerTs,_tmpDeviceTs)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun balance(): BalanceSnapshotRow? {
        val _sql: String = "SELECT * FROM balance_snapshot WHERE id = 1 LIMIT 1"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "personId")
                val _columnIndexOfIssued: Int = getColumnIndexOrThrow(_stmt, "issued")
                val _columnIndexOfWrittenOff: Int = getColumnIndexOrThrow(_stmt, "writtenOff")
                val _columnIndexOfConfirmed: Int = getColumnIndexOrThrow(_stmt, "confirmed")
                val _columnIndexOfUnderReview: Int = getColumnIndexOrThrow(_stmt, "underReview")
                val _columnIndexOfRejected: Int = getColumnIndexOrThrow(_stmt, "rejected")
                val _columnIndexOfUnconfirmedBalance: Int = getColumnIndexOrThrow(_stmt, "unconfirmedBalance")
                val _columnIndexOfNotReported: Int = getColumnIndexOrThrow(_stmt, "notReported")
                val _columnIndexOfInTransitOut: Int = getColumnIndexOrThrow(_stmt, "inTransitOut")
                val _columnIndexOfInTransitIn: Int = getColumnIndexOrThrow(_stmt, "inTransitIn")
                val _columnIndexOfCompanyOwes: Int = getColumnIndexOrThrow(_stmt, "companyOwes")
                val _columnIndexOfExplanation: Int = getColumnIndexOrThrow(_stmt, "explanation")
                val _columnIndexOfServerTs: Int = getColumnIndexOrThrow(_stmt, "serverTs")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _result: BalanceSnapshotRow?
                if (_stmt.step()) {
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpPersonId: String?
                    if (_stmt.isNull(_columnIndexOfPersonId)) {
                        _tmpPersonId = null
                    } else {
                        _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    }
                    val _tmpIssued: Long
                    _tmpIssued = _stmt.getLong(_columnIndexOfIssued)
                    val _tmpWrittenOff: Long
                    _tmpWrittenOff = _stmt.getLong(_columnIndexOfWrittenOff)
                    val _tmpConfirmed: Long
                    _tmpConfirmed = _stmt.getLong(_columnIndexOfConfirmed)
                    val _tmpUnderReview: Long
                    _tmpUnderReview = _stmt.getLong(_columnIndexOfUnderReview)
                    val _tmpRejected: Long
                    _tmpRejected = _stmt.getLong(_columnIndexOfRejected)
                    val _tmpUnconfirmedBalance: Long
                    _tmpUnconfirmedBalance = _stmt.getLong(_columnIndexOfUnconfirmedBalance)
                    val _tmpNotReported: Long
                    _tmpNotReported = _stmt.getLong(_columnIndexOfNotReported)
                    val _tmpInTransitOut: Long
                    _tmpInTransitOut = _stmt.getLong(_columnIndexOfInTransitOut)
                    val _tmpInTransitIn: Long
                    _tmpInTransitIn = _stmt.getLong(_columnIndexOfInTransitIn)
                    val _tmpCompanyOwes: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfCompanyOwes).toInt()
                    _tmpCompanyOwes = _tmp != 0
                    val _tmpExplanation: String
                    _tmpExplanation = _stmt.getText(_columnIndexOfExplanation)
                    val _tmpServerTs: Long
                    _tmpServerTs = _stmt.getLong(_columnIndexOfServerTs)
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    _result = BalanceSnapshotRow(_tmpId,_tmpPersonId,_tmpIssued,_tmpWrittenOff,_tmpConfirmed,_tmpUnderReview,_tmpRejected,_tmpUnconfirmedBalance,_tmpNotReported,_tmpInTransitOut,_tmpInTransitIn,_tmpCompanyOwes,_tmpExplanation,_tmpServerTs,_tmpDeviceTs)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun applyLocalSpend(kopecks: Long): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE balance_snapshot SET notReported = MAX(0, notReported - ?) WHERE id = 1"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, kopecks)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun nextDueJob(ownerId: String, now: Long): OutboxRow? {
        val _sql: String = "SELECT * FROM outbox_job WHERE ownerId = ? AND nextAttemptAt <= ? AND state <> 3 ORDER BY CASE kind WHEN 'delete_secret' THEN 0 ELSE 1 END, nextAttemptAt ASC, rowid ASC LIMIT 1"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, now)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
                val _columnIndexOfNextAttemptAt: Int = getColumnIndexOrThrow(_stmt, "nextAttemptAt")
                val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
                val _columnIndexOfLastErrorText: Int = getColumnIndexOrThrow(_stmt, "lastErrorText")
                val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
                val _columnIndexOfAttachName: Int = getColumnIndexOrThrow(_stmt, "attachName")
                val _result: OutboxRow?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpPayload: String
                    _tmpPayload = _stmt.getText(_columnIndexOfPayload)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAttempts: Int
                    _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                    val _tmpNextAttemptAt: Long
                    _tmpNextAttemptAt = _stmt.getLong(_columnIndexOfNextAttemptAt)
                    val _tmpState: Int
                    _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
                    val _tmpLastErrorCode: String?
                    if (_stmt.isNull(_columnIndexOfLastErrorCode)) {
                        _tmpLastErrorCode = null
                    } else {
                        _tmpLastErrorCode = _stmt.getText(_columnIndexOfLastErrorCode)
                    }
                    val _tmpLastErrorText: String?
                    if (_stmt.isNull(_columnIndexOfLastErrorText)) {
                        _tmpLastErrorText = null
                    } else {
                        _tmpLastErrorText = _stmt.getText(_columnIndexOfLastErrorText)
                    }
                    val _tmpProgress: String?
                    if (_stmt.isNull(_columnIndexOfProgress)) {
                        _tmpProgress = null
                    } else {
                        _tmpProgress = _stmt.getText(_columnIndexOfProgress)
                    }
                    val _tmpAttachName: String?
                    if (_stmt.isNull(_columnIndexOfAttachName)) {
                        _tmpAttachName = null
                    } else {
                        _tmpAttachName = _stmt.getText(_columnIndexOfAttachName)
                    }
                    _result = OutboxRow(_tmpId,_tmpOwnerId,_tmpKind,_tmpPayload,_tmpCreatedAt,_tmpAttempts,_tmpNextAttemptAt,_tmpState,_tmpLastErrorCode,_tmpLastErrorText,_tmpProgress,_tmpAttachName)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun job(id: String): OutboxRow? {
        val _sql: String = "SELECT * FROM outbox_job WHERE id = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
                val _columnIndexOfNextAttemptAt: Int = getColumnIndexOrThrow(_stmt, "nextAttemptAt")
                val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
                val _columnIndexOfLastErrorText: Int = getColumnIndexOrThrow(_stmt, "lastErrorText")
                val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
                val _columnIndexOfAttachName: Int = getColumnIndexOrThrow(_stmt, "attachName")
                val _result: OutboxRow?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpPayload: String
                    _tmpPayload = _stmt.getText(_columnIndexOfPayload)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAttempts: Int
                    _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                    val _tmpNextAttemptAt: Long
                    _tmpNextAttemptAt = _stmt.getLong(_columnIndexOfNextAttemptAt)
                    val _tmpState: Int
                    _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
                    val _tmpLastErrorCode: String?
                    if (_stmt.isNull(_columnIndexOfLastErrorCode)) {
                        _tmpLastErrorCode = null
                    } else {
                        _tmpLastErrorCode = _stmt.getText(_columnIndexOfLastErrorCode)
                    }
                    val _tmpLastErrorText: String?
                    if (_stmt.isNull(_columnIndexOfLastErrorText)) {
                        _tmpLastErrorText = null
                    } else {
                        _tmpLastErrorText = _stmt.getText(_columnIndexOfLastErrorText)
                    }
                    val _tmpProgress: String?
                    if (_stmt.isNull(_columnIndexOfProgress)) {
                        _tmpProgress = null
                    } else {
                        _tmpProgress = _stmt.getText(_columnIndexOfProgress)
                    }
                    val _tmpAttachName: String?
                    if (_stmt.isNull(_columnIndexOfAttachName)) {
                        _tmpAttachName = null
                    } else {
                        _tmpAttachName = _stmt.getText(_columnIndexOfAttachName)
                    }
                    _result = OutboxRow(_tmpId,_tmpOwnerId,_tmpKind,_tmpPayload,_tmpCreatedAt,_tmpAttempts,_tmpNextAttemptAt,_tmpState,_tmpLastErrorCode,_tmpLastErrorText,_tmpProgress,_tmpAttachName)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun pendingCountFlow(ownerId: String): Flow<Int> {
        val _sql: String = "SELECT COUNT(*) FROM outbox_job WHERE ownerId = ? AND state <> 3"
        return createFlow(db, false, arrayOf("outbox_job")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun removeJob(id: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM outbox_job WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, id)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun categories(): List<CategoryRow> {
        val _sql: String = "SELECT * FROM expense_category ORDER BY sortOrder ASC"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfNeedsRecipient: Int = getColumnIndexOrThrow(_stmt, "needsRecipient")
                val _columnIndexOfCreatesDebt: Int = getColumnIndexOrThrow(_stmt, "createsDebt")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _result: MutableList<CategoryRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CategoryRow
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpCode: String
                    _tmpCode = _stmt.getText(_columnIndexOfCode)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpNeedsRecipient: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNeedsRecipient).toInt()
                    _tmpNeedsRecipient = _tmp != 0
                    val _tmpCreatesDebt: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfCreatesDebt).toInt()
                    _tmpCreatesDebt = _tmp_1 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    _item = CategoryRow(_tmpId,_tmpCode,_tmpTitle,_tmpNeedsRecipient,_tmpCreatesDebt,_tmpSortOrder)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun clearCategories(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM expense_category"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun meta(key: String): String? {
        val _sql: String = "SELECT value FROM meta WHERE key = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, key)
                val _result: String?
                if (_stmt.step()) {
                    if (_stmt.isNull(0)) {
                        _result = null
                    } else {
                        _result = _stmt.getText(0)
                    }
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun allJobs(ownerId: String): List<OutboxRow> {
        val _sql: String = "SELECT * FROM outbox_job WHERE ownerId = ? ORDER BY rowid ASC"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
                val _columnIndexOfNextAttemptAt: Int = getColumnIndexOrThrow(_stmt, "nextAttemptAt")
                val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
                val _columnIndexOfLastErrorText: Int = getColumnIndexOrThrow(_stmt, "lastErrorText")
                val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
                val _columnIndexOfAttachName: Int = getColumnIndexOrThrow(_stmt, "attachName")
                val _result: MutableList<OutboxRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: OutboxRow
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpPayload: String
                    _tmpPayload = _stmt.getText(_columnIndexOfPayload)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAttempts: Int
                    _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                    val _tmpNextAttemptAt: Long
                    _tmpNextAttemptAt = _stmt.getLong(_columnIndexOfNextAttemptAt)
                    val _tmpState: Int
                    _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
                    val _tmpLastErrorCode: String?
                    if (_stmt.isNull(_columnIndexOfLastErrorCode)) {
                        _tmpLastErrorCode = null
                    } else {
                        _tmpLastErrorCode = _stmt.getText(_columnIndexOfLastErrorCode)
                    }
                    val _tmpLastErrorText: String?
                    if (_stmt.isNull(_columnIndexOfLastErrorText)) {
                        _tmpLastErrorText = null
                    } else {
                        _tmpLastErrorText = _stmt.getText(_columnIndexOfLastErrorText)
                    }
                    val _tmpProgress: String?
                    if (_stmt.isNull(_columnIndexOfProgress)) {
                        _tmpProgress = null
                    } else {
                        _tmpProgress = _stmt.getText(_columnIndexOfProgress)
                    }
                    val _tmpAttachName: String?
                    if (_stmt.isNull(_columnIndexOfAttachName)) {
                        _tmpAttachName = null
                    } else {
                        _tmpAttachName = _stmt.getText(_columnIndexOfAttachName)
                    }
                    _item = OutboxRow(_tmpId,_tmpOwnerId,_tmpKind,_tmpPayload,_tmpCreatedAt,_tmpAttempts,_tmpNextAttemptAt,_tmpState,_tmpLastErrorCode,_tmpLastErrorText,_tmpProgress,_tmpAttachName)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun releaseAbandonedJobs(ownerId: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE outbox_job SET state = 1 WHERE state = 2 AND ownerId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, ownerId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeClaims(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM money_claim"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeFingerprints(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM receipt_fingerprint"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeJobs(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM outbox_job"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeBalance(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM balance_snapshot"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeMemory(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM meta"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeMessages(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM chat_message"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeChats(): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM chat"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun wipeForNewOwner(): Unit = performInTransactionSuspending(db) {
        super@MoneyDao_Impl.wipeForNewOwner()
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
