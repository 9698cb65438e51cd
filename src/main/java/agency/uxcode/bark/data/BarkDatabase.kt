/*
 * Defines the Room database behind the app's local storage: four entity tables, reached through
 * two DAOs, stored in the file bark.db. get builds one shared instance per process on first call,
 * guarded by double-checked locking. When an older file is opened, Room runs the listed migrations
 * one after another from the stored version up to 11. Each migration only adds tables, indexes or
 * columns. inMemory builds a separate, uncached database that runs every query and transaction on
 * the calling thread.
 */
package agency.uxcode.bark.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Локальная БД приложения, файл `bark.db`.
 */
@Database(
    entities = [ClaimRow::class, BalanceSnapshotRow::class, ChatRow::class, MessageRow::class],
    version = 11,
    exportSchema = false,
)
/**
 * The version of 11 must equal the end of the last migration in the chain. If the version is
 * raised without a matching Migration in addMigrations, Room has no upgrade path for existing
 * files and fails when it opens them.
 */
abstract class BarkDatabase : RoomDatabase() {
    abstract fun money(): MoneyDao
    abstract fun chats(): ChatDao

    companion object {
        /**
         * Volatile means a thread that skips the lock in get still sees the instance fully
         * published once another thread has written it inside synchronized.
         */
        @Volatile
        private var instance: BarkDatabase? = null

        /** 1→2: один столбец fiscalRaw в существующей money_claim. */
        private val ОТ_1_К_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE money_claim ADD COLUMN fiscalRaw TEXT")
            }
        }

        /** 2→3: локальный кэш чатов — таблицы chat и chat_message с индексами. */
        private val ОТ_2_К_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room compares the tables a migration produces with the schema it derives from
                // the entities. Column names, types and NOT NULL flags here therefore have to
                // match ChatRow and MessageRow exactly.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS chat (
    chatId TEXT NOT NULL PRIMARY KEY,
    ownerId TEXT NOT NULL,
    kind TEXT NOT NULL,
    title TEXT,
    siteId TEXT,
    siteName TEXT,
    lastSeq INTEGER NOT NULL,
    lastMessageAt INTEGER,
    lastPreview TEXT,
    lastReadSeq INTEGER NOT NULL,
    unread INTEGER NOT NULL,
    muted INTEGER NOT NULL,
    oldestLoadedSeq INTEGER,
    historyComplete INTEGER NOT NULL,
    highWaterSeq INTEGER NOT NULL,
    deviceTs INTEGER NOT NULL
)""",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_chat_ownerId ON chat(ownerId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_chat_lastMessageAt_chatId ON chat(lastMessageAt, chatId)")

                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS chat_message (
    localId TEXT NOT NULL PRIMARY KEY,
    serverId TEXT,
    chatId TEXT NOT NULL,
    ownerId TEXT NOT NULL,
    seq INTEGER,
    kind TEXT NOT NULL,
    authorUserId TEXT,
    authorName TEXT,
    body TEXT,
    fileId TEXT,
    entity TEXT,
    entityId TEXT,
    createdAtServer INTEGER,
    createdAtDevice INTEGER NOT NULL,
    editedAt INTEGER,
    localState INTEGER NOT NULL,
    failReason TEXT,
    transcript TEXT,
    attachName TEXT,
    searchText TEXT,
    replyToServerId TEXT,
    replyPreview TEXT,
    replyAuthorName TEXT,
    forwardedFromChatId TEXT,
    forwardedAuthorName TEXT,
    isPinned INTEGER NOT NULL
)""",
                )
                // SQLite treats NULLs as distinct in a unique index. Messages with a null seq
                // therefore never collide here: two unsent messages in chat "a" both with seq NULL
                // are allowed, but two with seq 5 in "a" are rejected.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_chat_message_chatId_seq ON chat_message(chatId, seq)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_chat_message_chatId_createdAtDevice_localId ON chat_message(chatId, createdAtDevice, localId)")
                // The same NULL rule applies here, so any number of rows may have serverId NULL
                // while each non-null serverId appears at most once across all chats.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_chat_message_serverId ON chat_message(serverId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_chat_message_ownerId ON chat_message(ownerId)")
            }
        }

        /** 3→4: реакции сообщения одним JSON-столбцом. */
        private val ОТ_3_К_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite refuses to add a NOT NULL column without a default. The empty-string
                // default gives every existing message reactionsJson = ''.
                db.execSQL("ALTER TABLE chat_message ADD COLUMN reactionsJson TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 4→5: признак чата с ботом-помощником. */
        private val ОТ_4_К_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing chats get 0 here because the column is NOT NULL and needs a value for
                // rows already present.
                db.execSQL("ALTER TABLE chat ADD COLUMN isAssistant INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 5→6: закреплённое сообщение чата и его превью. */
        private val ОТ_5_К_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE chat ADD COLUMN pinnedMessageId TEXT")
                db.execSQL("ALTER TABLE chat ADD COLUMN pinnedPreview TEXT")
            }
        }

        /** 6→7: имя собеседника. */
        private val ОТ_6_К_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE chat ADD COLUMN peerName TEXT")
            }
        }

        /** 7→8: файл аватара собеседника. */
        private val ОТ_7_К_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE chat ADD COLUMN peerAvatarFileId TEXT")
            }
        }

        /** 8→9: файл чека к заявке. */
        private val ОТ_8_К_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE money_claim ADD COLUMN receiptFileId TEXT")
            }
        }

        /** 9→10: код бота. */
        private val ОТ_9_К_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE chat ADD COLUMN botCode TEXT")
            }
        }

        /** 10→11: user_id собеседника. */
        private val ОТ_10_К_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE chat ADD COLUMN peerUserId TEXT")
            }
        }

        fun get(context: Context): BarkDatabase {
            // The first check is lock-free for speed. The second check inside synchronized stops
            // two threads that both saw null from each building a database.
            return instance ?: synchronized(this) {
                // The application context is stored rather than the caller's context, so the
                // long-lived singleton does not keep an Activity alive.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    BarkDatabase::class.java,
                    "bark.db",
                )
                    .addMigrations(ОТ_1_К_2, ОТ_2_К_3, ОТ_3_К_4, ОТ_4_К_5, ОТ_5_К_6, ОТ_6_К_7, ОТ_7_К_8, ОТ_8_К_9, ОТ_9_К_10, ОТ_10_К_11)
                    .build()
                    .also { instance = it }
            }
        }

        /**
         * Each call returns a new database that is not stored in instance. Both executors run
         * tasks inline, so every query and transaction finishes before the call returns, and
         * allowMainThreadQueries lifts Room's main-thread check.
         */
        fun inMemory(context: Context): BarkDatabase =
            Room.inMemoryDatabaseBuilder(context, BarkDatabase::class.java)
                .allowMainThreadQueries()
                .setQueryExecutor { it.run() }
                .setTransactionExecutor { it.run() }
                .build()
    }
}
