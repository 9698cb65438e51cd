package agency.uxcode.bark.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertChats(rows: List<ChatRow>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertChat(row: ChatRow)

    @Query("SELECT * FROM chat WHERE chatId = :chatId")
    fun chatFlow(chatId: String): Flow<ChatRow?>

    @Query("SELECT * FROM chat WHERE chatId = :chatId")
    suspend fun chat(chatId: String): ChatRow?

    /** The assistant first, then the rest by recency. */
    @Query(
        "SELECT * FROM chat WHERE ownerId = :ownerId " +
            "ORDER BY isAssistant DESC, lastMessageAt IS NULL, lastMessageAt DESC, chatId DESC",
    )
    fun chatsFlow(ownerId: String): Flow<List<ChatRow>>

    /**
     * An empty alive list removes every chat of the owner.
     */
    @Query(
        "DELETE FROM chat WHERE ownerId = :ownerId AND chatId NOT IN (:alive)",
    )
    suspend fun forgetChatsExcept(ownerId: String, alive: List<String>): Int

    @Query("DELETE FROM chat WHERE ownerId = :ownerId")
    suspend fun forgetAllChats(ownerId: String): Int

    /** Chats that still have messages waiting to be sent. */
    @Query("SELECT DISTINCT chatId FROM chat_message WHERE ownerId = :ownerId AND localState IN (1, 2, 4)")
    fun pendingChatsFlow(ownerId: String): Flow<List<String>>

    /** Chats with messages that did not go through. */
    @Query("SELECT DISTINCT chatId FROM chat_message WHERE ownerId = :ownerId AND localState = 4")
    fun failedChatsFlow(ownerId: String): Flow<List<String>>

    /**
     * Rows without a seq come last, and createdAtDevice breaks ties.
     */
    @Query(
        "SELECT * FROM chat_message WHERE chatId = :chatId " +
            "ORDER BY (seq IS NULL), seq, createdAtDevice, localId",
    )
    fun messagesFlow(chatId: String): Flow<List<MessageRow>>

    @Query("SELECT * FROM chat_message WHERE localId IN (:localIds)")
    suspend fun messagesByLocalIds(localIds: List<String>): List<MessageRow>

    /**
     * A message whose localId already exists is left unchanged and the insert is skipped;
     * upsertMessages overwrites instead.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun putMessage(row: MessageRow)

    /** Verbatim search over the search text. */
    @Query(
        "SELECT * FROM chat_message WHERE chatId = :chatId " +
            "AND searchText LIKE '%' || :needle || '%' " +
            "ORDER BY (seq IS NULL), seq, createdAtDevice, localId",
    )
    suspend fun search(chatId: String, needle: String): List<MessageRow>

    /** Removes a message locally before the server confirms. */
    @Query("DELETE FROM chat_message WHERE localId = :localId")
    suspend fun removeMessage(localId: String)

    /**
     * Removes the row only while it has no seq, unlike removeMessage.
     */
    @Query("DELETE FROM chat_message WHERE localId = :localId AND seq IS NULL")
    suspend fun forgetMessage(localId: String)

    /**
     * Messages of chats outside alive go.
     */
    @Query("DELETE FROM chat_message WHERE ownerId = :ownerId AND chatId NOT IN (:alive)")
    suspend fun forgetMessagesExcept(ownerId: String, alive: List<String>): Int

    @Query("DELETE FROM chat_message WHERE ownerId = :ownerId")
    suspend fun forgetAllMessages(ownerId: String): Int

    /**
     * Applies to every owner; only delivered, unpinned rows go, and rows with a null
     * createdAtServer are kept, since the comparison is never true for them.
     */
    @Query("DELETE FROM chat_message WHERE createdAtServer < :edge AND localState = 3 AND isPinned = 0")
    suspend fun forgetOlderThan(edge: Long): Int

    @Query("SELECT * FROM chat_message WHERE localId = :localId")
    suspend fun message(localId: String): MessageRow?

    @Query("UPDATE chat_message SET localState = :state, failReason = :reason WHERE localId = :localId AND seq IS NULL")
    suspend fun markUnsent(localId: String, state: Int, reason: String?)

    @Query("UPDATE chat_message SET transcript = :text WHERE localId = :localId")
    suspend fun setTranscript(localId: String, text: String)

    /**
     * Null when the chat has no message with a seq.
     */
    @Query("SELECT MAX(seq) FROM chat_message WHERE chatId = :chatId")
    suspend fun maxSeq(chatId: String): Long?

    /** Only ever moves the chat's high-water mark forwards. */
    @Query("UPDATE chat SET highWaterSeq = :seq WHERE chatId = :chatId AND highWaterSeq < :seq")
    suspend fun raiseHighWater(chatId: String, seq: Long)

    /**
     * Overwrites unconditionally, unlike raiseHighWater; a null seq clears the stored value.
     */
    @Query("UPDATE chat SET oldestLoadedSeq = :seq, historyComplete = :complete WHERE chatId = :chatId")
    suspend fun rememberHistory(chatId: String, seq: Long?, complete: Boolean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMessages(rows: List<MessageRow>)
}
