package agency.uxcode.bark.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BarkDatabase_Impl : BarkDatabase() {
  private val _moneyDao: Lazy<MoneyDao> = lazy {
    MoneyDao_Impl(this)
  }

  private val _chatDao: Lazy<ChatDao> = lazy {
    ChatDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11,
        "5f160aae95b3f2c0a47a298e343f8228", "7d88902699be1f25d7b830494dc6f26b") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `balance_snapshot` (`id` INTEGER NOT NULL, `personId` TEXT, `issued` INTEGER NOT NULL, `writtenOff` INTEGER NOT NULL, `confirmed` INTEGER NOT NULL, `underReview` INTEGER NOT NULL, `rejected` INTEGER NOT NULL, `unconfirmedBalance` INTEGER NOT NULL, `notReported` INTEGER NOT NULL, `inTransitOut` INTEGER NOT NULL, `inTransitIn` INTEGER NOT NULL, `companyOwes` INTEGER NOT NULL, `explanation` TEXT NOT NULL, `serverTs` INTEGER NOT NULL, `deviceTs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `money_claim` (`localId` TEXT NOT NULL, `serverId` TEXT, `ownerId` TEXT NOT NULL, `state` INTEGER NOT NULL, `amountKopecks` INTEGER, `title` TEXT NOT NULL, `categoryId` TEXT, `categoryTitle` TEXT, `legalEntityId` TEXT, `siteId` TEXT, `noReceipt` INTEGER NOT NULL, `cashierTimeText` TEXT, `deviceTs` INTEGER NOT NULL, `serverTs` INTEGER, `blockedReason` TEXT, `fiscalRaw` TEXT, `receiptFileId` TEXT, PRIMARY KEY(`localId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_money_claim_ownerId` ON `money_claim` (`ownerId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_money_claim_deviceTs` ON `money_claim` (`deviceTs`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `receipt_fingerprint` (`fingerprint` TEXT NOT NULL, `claimLocalId` TEXT, `claimTitle` TEXT NOT NULL, `amountKopecks` INTEGER, `cashierTimeText` TEXT, `firstSeenDeviceTs` INTEGER NOT NULL, PRIMARY KEY(`fingerprint`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expense_category` (`id` TEXT NOT NULL, `code` TEXT NOT NULL, `title` TEXT NOT NULL, `needsRecipient` INTEGER NOT NULL, `createsDebt` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outbox_job` (`id` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `kind` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `state` INTEGER NOT NULL, `lastErrorCode` TEXT, `lastErrorText` TEXT, `progress` TEXT, `attachName` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_job_ownerId` ON `outbox_job` (`ownerId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_job_nextAttemptAt` ON `outbox_job` (`nextAttemptAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `meta` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat` (`chatId` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `kind` TEXT NOT NULL, `title` TEXT, `siteId` TEXT, `siteName` TEXT, `lastSeq` INTEGER NOT NULL, `lastMessageAt` INTEGER, `lastPreview` TEXT, `lastReadSeq` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `muted` INTEGER NOT NULL, `oldestLoadedSeq` INTEGER, `historyComplete` INTEGER NOT NULL, `highWaterSeq` INTEGER NOT NULL, `deviceTs` INTEGER NOT NULL, `peerName` TEXT, `peerAvatarFileId` TEXT, `peerUserId` TEXT, `isAssistant` INTEGER NOT NULL, `botCode` TEXT, `pinnedMessageId` TEXT, `pinnedPreview` TEXT, PRIMARY KEY(`chatId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_ownerId` ON `chat` (`ownerId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_lastMessageAt_chatId` ON `chat` (`lastMessageAt`, `chatId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_message` (`localId` TEXT NOT NULL, `serverId` TEXT, `chatId` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `seq` INTEGER, `kind` TEXT NOT NULL, `authorUserId` TEXT, `authorName` TEXT, `body` TEXT, `fileId` TEXT, `entity` TEXT, `entityId` TEXT, `createdAtServer` INTEGER, `createdAtDevice` INTEGER NOT NULL, `editedAt` INTEGER, `localState` INTEGER NOT NULL, `failReason` TEXT, `transcript` TEXT, `attachName` TEXT, `searchText` TEXT, `replyToServerId` TEXT, `replyPreview` TEXT, `replyAuthorName` TEXT, `forwardedFromChatId` TEXT, `forwardedAuthorName` TEXT, `isPinned` INTEGER NOT NULL, `reactionsJson` TEXT NOT NULL, PRIMARY KEY(`localId`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_message_chatId_seq` ON `chat_message` (`chatId`, `seq`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_message_chatId_createdAtDevice_localId` ON `chat_message` (`chatId`, `createdAtDevice`, `localId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_message_serverId` ON `chat_message` (`serverId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_message_ownerId` ON `chat_message` (`ownerId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f160aae95b3f2c0a47a298e343f8228')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `balance_snapshot`")
        connection.execSQL("DROP TABLE IF EXISTS `money_claim`")
        connection.execSQL("DROP TABLE IF EXISTS `receipt_fingerprint`")
        connection.execSQL("DROP TABLE IF EXISTS `expense_category`")
        connection.execSQL("DROP TABLE IF EXISTS `outbox_job`")
        connection.execSQL("DROP TABLE IF EXISTS `meta`")
        connection.execSQL("DROP TABLE IF EXISTS `chat`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_message`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsBalanceSnapshot: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBalanceSnapshot.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("personId", TableInfo.Column("personId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("issued", TableInfo.Column("issued", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("writtenOff", TableInfo.Column("writtenOff", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("confirmed", TableInfo.Column("confirmed", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("underReview", TableInfo.Column("underReview", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("rejected", TableInfo.Column("rejected", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("unconfirmedBalance", TableInfo.Column("unconfirmedBalance",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("notReported", TableInfo.Column("notReported", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("inTransitOut", TableInfo.Column("inTransitOut", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("inTransitIn", TableInfo.Column("inTransitIn", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("companyOwes", TableInfo.Column("companyOwes", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("explanation", TableInfo.Column("explanation", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("serverTs", TableInfo.Column("serverTs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceSnapshot.put("deviceTs", TableInfo.Column("deviceTs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBalanceSnapshot: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBalanceSnapshot: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBalanceSnapshot: TableInfo = TableInfo("balance_snapshot", _columnsBalanceSnapshot,
            _foreignKeysBalanceSnapshot, _indicesBalanceSnapshot)
        val _existingBalanceSnapshot: TableInfo = read(connection, "balance_snapshot")
        if (!_infoBalanceSnapshot.equals(_existingBalanceSnapshot)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |balance_snapshot(agency.uxcode.bark.data.BalanceSnapshotRow).
              | Expected:
              |""".trimMargin() + _infoBalanceSnapshot + """
              |
              | Found:
              |""".trimMargin() + _existingBalanceSnapshot)
        }
        val _columnsMoneyClaim: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMoneyClaim.put("localId", TableInfo.Column("localId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("serverId", TableInfo.Column("serverId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("state", TableInfo.Column("state", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("amountKopecks", TableInfo.Column("amountKopecks", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("categoryTitle", TableInfo.Column("categoryTitle", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("legalEntityId", TableInfo.Column("legalEntityId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("siteId", TableInfo.Column("siteId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("noReceipt", TableInfo.Column("noReceipt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("cashierTimeText", TableInfo.Column("cashierTimeText", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("deviceTs", TableInfo.Column("deviceTs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("serverTs", TableInfo.Column("serverTs", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("blockedReason", TableInfo.Column("blockedReason", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("fiscalRaw", TableInfo.Column("fiscalRaw", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyClaim.put("receiptFileId", TableInfo.Column("receiptFileId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMoneyClaim: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMoneyClaim: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMoneyClaim.add(TableInfo.Index("index_money_claim_ownerId", false,
            listOf("ownerId"), listOf("ASC")))
        _indicesMoneyClaim.add(TableInfo.Index("index_money_claim_deviceTs", false,
            listOf("deviceTs"), listOf("ASC")))
        val _infoMoneyClaim: TableInfo = TableInfo("money_claim", _columnsMoneyClaim,
            _foreignKeysMoneyClaim, _indicesMoneyClaim)
        val _existingMoneyClaim: TableInfo = read(connection, "money_claim")
        if (!_infoMoneyClaim.equals(_existingMoneyClaim)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |money_claim(agency.uxcode.bark.data.ClaimRow).
              | Expected:
              |""".trimMargin() + _infoMoneyClaim + """
              |
              | Found:
              |""".trimMargin() + _existingMoneyClaim)
        }
        val _columnsReceiptFingerprint: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReceiptFingerprint.put("fingerprint", TableInfo.Column("fingerprint", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReceiptFingerprint.put("claimLocalId", TableInfo.Column("claimLocalId", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReceiptFingerprint.put("claimTitle", TableInfo.Column("claimTitle", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReceiptFingerprint.put("amountKopecks", TableInfo.Column("amountKopecks", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReceiptFingerprint.put("cashierTimeText", TableInfo.Column("cashierTimeText",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReceiptFingerprint.put("firstSeenDeviceTs", TableInfo.Column("firstSeenDeviceTs",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReceiptFingerprint: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReceiptFingerprint: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReceiptFingerprint: TableInfo = TableInfo("receipt_fingerprint",
            _columnsReceiptFingerprint, _foreignKeysReceiptFingerprint,
            _indicesReceiptFingerprint)
        val _existingReceiptFingerprint: TableInfo = read(connection, "receipt_fingerprint")
        if (!_infoReceiptFingerprint.equals(_existingReceiptFingerprint)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |receipt_fingerprint(agency.uxcode.bark.data.FingerprintRow).
              | Expected:
              |""".trimMargin() + _infoReceiptFingerprint + """
              |
              | Found:
              |""".trimMargin() + _existingReceiptFingerprint)
        }
        val _columnsExpenseCategory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExpenseCategory.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenseCategory.put("code", TableInfo.Column("code", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenseCategory.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenseCategory.put("needsRecipient", TableInfo.Column("needsRecipient", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenseCategory.put("createsDebt", TableInfo.Column("createsDebt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenseCategory.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExpenseCategory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExpenseCategory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoExpenseCategory: TableInfo = TableInfo("expense_category", _columnsExpenseCategory,
            _foreignKeysExpenseCategory, _indicesExpenseCategory)
        val _existingExpenseCategory: TableInfo = read(connection, "expense_category")
        if (!_infoExpenseCategory.equals(_existingExpenseCategory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |expense_category(agency.uxcode.bark.data.CategoryRow).
              | Expected:
              |""".trimMargin() + _infoExpenseCategory + """
              |
              | Found:
              |""".trimMargin() + _existingExpenseCategory)
        }
        val _columnsOutboxJob: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOutboxJob.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("nextAttemptAt", TableInfo.Column("nextAttemptAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("state", TableInfo.Column("state", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("lastErrorCode", TableInfo.Column("lastErrorCode", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("lastErrorText", TableInfo.Column("lastErrorText", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("progress", TableInfo.Column("progress", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboxJob.put("attachName", TableInfo.Column("attachName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOutboxJob: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutboxJob: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOutboxJob.add(TableInfo.Index("index_outbox_job_ownerId", false, listOf("ownerId"),
            listOf("ASC")))
        _indicesOutboxJob.add(TableInfo.Index("index_outbox_job_nextAttemptAt", false,
            listOf("nextAttemptAt"), listOf("ASC")))
        val _infoOutboxJob: TableInfo = TableInfo("outbox_job", _columnsOutboxJob,
            _foreignKeysOutboxJob, _indicesOutboxJob)
        val _existingOutboxJob: TableInfo = read(connection, "outbox_job")
        if (!_infoOutboxJob.equals(_existingOutboxJob)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |outbox_job(agency.uxcode.bark.data.OutboxRow).
              | Expected:
              |""".trimMargin() + _infoOutboxJob + """
              |
              | Found:
              |""".trimMargin() + _existingOutboxJob)
        }
        val _columnsMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMeta.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMeta.put("value", TableInfo.Column("value", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMeta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMeta: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMeta: TableInfo = TableInfo("meta", _columnsMeta, _foreignKeysMeta, _indicesMeta)
        val _existingMeta: TableInfo = read(connection, "meta")
        if (!_infoMeta.equals(_existingMeta)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |meta(agency.uxcode.bark.data.MetaRow).
              | Expected:
              |""".trimMargin() + _infoMeta + """
              |
              | Found:
              |""".trimMargin() + _existingMeta)
        }
        val _columnsChat: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChat.put("chatId", TableInfo.Column("chatId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("siteId", TableInfo.Column("siteId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("siteName", TableInfo.Column("siteName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("lastSeq", TableInfo.Column("lastSeq", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("lastMessageAt", TableInfo.Column("lastMessageAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("lastPreview", TableInfo.Column("lastPreview", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("lastReadSeq", TableInfo.Column("lastReadSeq", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("unread", TableInfo.Column("unread", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("muted", TableInfo.Column("muted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("oldestLoadedSeq", TableInfo.Column("oldestLoadedSeq", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("historyComplete", TableInfo.Column("historyComplete", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("highWaterSeq", TableInfo.Column("highWaterSeq", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("deviceTs", TableInfo.Column("deviceTs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("peerName", TableInfo.Column("peerName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("peerAvatarFileId", TableInfo.Column("peerAvatarFileId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("peerUserId", TableInfo.Column("peerUserId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("isAssistant", TableInfo.Column("isAssistant", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("botCode", TableInfo.Column("botCode", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("pinnedMessageId", TableInfo.Column("pinnedMessageId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChat.put("pinnedPreview", TableInfo.Column("pinnedPreview", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChat: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChat: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChat.add(TableInfo.Index("index_chat_ownerId", false, listOf("ownerId"),
            listOf("ASC")))
        _indicesChat.add(TableInfo.Index("index_chat_lastMessageAt_chatId", false,
            listOf("lastMessageAt", "chatId"), listOf("ASC", "ASC")))
        val _infoChat: TableInfo = TableInfo("chat", _columnsChat, _foreignKeysChat, _indicesChat)
        val _existingChat: TableInfo = read(connection, "chat")
        if (!_infoChat.equals(_existingChat)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |chat(agency.uxcode.bark.data.ChatRow).
              | Expected:
              |""".trimMargin() + _infoChat + """
              |
              | Found:
              |""".trimMargin() + _existingChat)
        }
        val _columnsChatMessage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatMessage.put("localId", TableInfo.Column("localId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("serverId", TableInfo.Column("serverId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("chatId", TableInfo.Column("chatId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("seq", TableInfo.Column("seq", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("authorUserId", TableInfo.Column("authorUserId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("authorName", TableInfo.Column("authorName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("body", TableInfo.Column("body", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("fileId", TableInfo.Column("fileId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("entity", TableInfo.Column("entity", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("entityId", TableInfo.Column("entityId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("createdAtServer", TableInfo.Column("createdAtServer", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("createdAtDevice", TableInfo.Column("createdAtDevice", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("editedAt", TableInfo.Column("editedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("localState", TableInfo.Column("localState", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("failReason", TableInfo.Column("failReason", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("transcript", TableInfo.Column("transcript", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("attachName", TableInfo.Column("attachName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("searchText", TableInfo.Column("searchText", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("replyToServerId", TableInfo.Column("replyToServerId", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("replyPreview", TableInfo.Column("replyPreview", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("replyAuthorName", TableInfo.Column("replyAuthorName", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("forwardedFromChatId", TableInfo.Column("forwardedFromChatId",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("forwardedAuthorName", TableInfo.Column("forwardedAuthorName",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("reactionsJson", TableInfo.Column("reactionsJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChatMessage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatMessage: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChatMessage.add(TableInfo.Index("index_chat_message_chatId_seq", true,
            listOf("chatId", "seq"), listOf("ASC", "ASC")))
        _indicesChatMessage.add(TableInfo.Index("index_chat_message_chatId_createdAtDevice_localId",
            false, listOf("chatId", "createdAtDevice", "localId"), listOf("ASC", "ASC", "ASC")))
        _indicesChatMessage.add(TableInfo.Index("index_chat_message_serverId", true,
            listOf("serverId"), listOf("ASC")))
        _indicesChatMessage.add(TableInfo.Index("index_chat_message_ownerId", false,
            listOf("ownerId"), listOf("ASC")))
        val _infoChatMessage: TableInfo = TableInfo("chat_message", _columnsChatMessage,
            _foreignKeysChatMessage, _indicesChatMessage)
        val _existingChatMessage: TableInfo = read(connection, "chat_message")
        if (!_infoChatMessage.equals(_existingChatMessage)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |chat_message(agency.uxcode.bark.data.MessageRow).
              | Expected:
              |""".trimMargin() + _infoChatMessage + """
              |
              | Found:
              |""".trimMargin() + _existingChatMessage)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "balance_snapshot",
        "money_claim", "receipt_fingerprint", "expense_category", "outbox_job", "meta", "chat",
        "chat_message")
  }

  public override fun clearAllTables() {
    super.performClear(false, "balance_snapshot", "money_claim", "receipt_fingerprint",
        "expense_category", "outbox_job", "meta", "chat", "chat_message")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MoneyDao::class, MoneyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun money(): MoneyDao = _moneyDao.value

  public override fun chats(): ChatDao = _chatDao.value
}
