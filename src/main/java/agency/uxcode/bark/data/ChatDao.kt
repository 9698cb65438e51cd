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

    @Query("SELECT * FROM chats WHERE id = :chatId")
    fun chatFlow(chatId: String): Flow<ChatRow?>

    @Query("SELECT * FROM chats WHERE id = :chatId")
    suspend fun chat(chatId: String): ChatRow?

    /** Pinned first, then the rest by recency. */
    @Query(
        "SELECT * FROM chats WHERE ownerId = :ownerId AND hidden = 0 " +
            "ORDER BY pinned DESC, createdAt DESC NULLS LAST",
    )
    fun chatsFlow(ownerId: String): Flow<List<ChatRow>>

    /**
     * Hidden chats always survive. An empty alive list removes every visible chat of the owner.
     */
    @Query(
        "DELETE FROM chats WHERE ownerId = :ownerId AND hidden = 0 AND id NOT IN (:alive)",
    )
    suspend fun forgetChatsExcept(ownerId: String, alive: List<String>): Int

    @Query("DELETE FROM chats WHERE ownerId = :ownerId AND hidden = 0")
    suspend fun forgetAllChats(ownerId: String): Int

    /** Chats that still have messages waiting to be sent. */
    @Query("SELECT chatId FROM pending_messages WHERE ownerId = :ownerId")
    fun pendingChatsFlow(ownerId: String): Flow<List<String>>

    /** Chats with messages that did not go through. */
    @Query("SELECT id FROM chats WHERE ownerId = :ownerId AND failed = 1")
    fun failedChatsFlow(ownerId: String): Flow<List<String>>

    /**
     * Within each sent value, rows without a seq come first, and takenAt breaks ties.
     */
    @Query(
        "SELECT * FROM messages WHERE chatId = :chatId " +
            "ORDER BY sent ASC, seq ASC NULLS FIRST, takenAt ASC",
    )
    fun messagesFlow(chatId: String): Flow<List<MessageRow>>

    @Query("SELECT * FROM messages WHERE localId IN (:localIds)")
    suspend fun messagesByLocalIds(localIds: List<String>): List<MessageRow>

    /**
     * A message whose localId already exists is left unchanged and the insert is skipped;
     * upsertMessages overwrites instead.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun putMessage(row: MessageRow)

    /** Verbatim search over transcripts. */
    @Query(
        "SELECT * FROM messages WHERE chatId = :chatId AND deleted = 0 " +
            "AND transcriptText LIKE '%' || :needle || '%' COLLATE NOCASE " +
            "ORDER BY sent DESC, takenAt DESC NULLS LAST",
    )
    suspend fun search(chatId: String, needle: String): List<MessageRow>

    /** Marks a message deleted locally before the server confirms. */
    @Query("UPDATE messages SET deleted = 1 WHERE localId = :localId")
    suspend fun removeMessage(localId: String)

    /**
     * Removes the row outright, unlike the soft delete in removeMessage.
     */
    @Query("DELETE FROM messages WHERE localId = :localId")
    suspend fun forgetMessage(localId: String)

    /**
     * Unlike the chat version, this has no hidden filter, so messages outside alive go whatever
     * their chat.
     */
    @Query("DELETE FROM messages WHERE ownerId = :ownerId AND localId NOT IN (:alive)")
    suspend fun forgetMessagesExcept(ownerId: String, alive: List<String>): Int

    @Query("DELETE FROM messages WHERE ownerId = :ownerId")
    suspend fun forgetAllMessages(ownerId: String): Int

    /**
     * Applies to every owner; rows with a null takenAt are kept, since the comparison is never
     * true for them.
     */
    @Query("DELETE FROM messages WHERE takenAt < :edge")
    suspend fun forgetOlderThan(edge: Long): Int

    @Query("SELECT * FROM messages WHERE localId = :localId")
    suspend fun message(localId: String): MessageRow?

    @Query("UPDATE messages SET state = :state, failReason = :reason WHERE localId = :localId")
    suspend fun markUnsent(localId: String, state: Int, reason: String)

    @Query("UPDATE messages SET transcriptText = :text WHERE localId = :localId")
    suspend fun setTranscript(localId: String, text: String)

    /**
     * Null when the chat has no message with a seq.
     */
    @Query("SELECT MAX(seq) FROM messages WHERE chatId = :chatId")
    suspend fun maxSeq(chatId: String): Long?

    /** Only ever moves the chat's high-water mark forwards. */
    @Query("UPDATE chats SET highWater = :seq WHERE id = :chatId AND (highWater IS NULL OR highWater < :seq)")
    suspend fun raiseHighWater(chatId: String, seq: Long)

    /**
     * Overwrites unconditionally, unlike raiseHighWater; a null seq clears the stored value.
     */
    @Query("UPDATE chats SET historySeq = :seq, historyComplete = :complete WHERE id = :chatId")
    suspend fun rememberHistory(chatId: String, seq: Long?, complete: Boolean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMessages(rows: List<MessageRow>)
}
