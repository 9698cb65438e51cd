package agency.uxcode.bark.chat

import agency.uxcode.bark.data.ChatDao
import agency.uxcode.bark.data.MessageLocalState
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.money.DeviceStorage
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.outbox.OutboxPayload
import agency.uxcode.bark.outbox.OutboxService
import java.io.File
import java.util.UUID

/**
 * Отправка сообщения чата:
 *
 *  1. Сообщение пишется в [ChatDao] сразу, ещё до отправки.
 *  2. Вложение пишется в папку вложений после проверки места через [DeviceStorage].
 *  3. Запись идёт в очередь исходящих [OutboxService].
 *
 * Все отправляемые поля лежат в [OutboxPayload.ChatSend]. Двигает очередь [OutboxService].
 */
object ChatSendFlow {

    /** Срок, после которого старое забывается. */
    const val МЕСЯЦ: Long = 30L * 24 * 60 * 60 * 1000

    sealed interface Outcome {
        /** Попало в очередь под этим локальным id. */
        data class Queued(val localId: String) : Outcome

        /** Отправлять нечего — пустой текст, без вложения и без пересылки. */
        data object NothingToSend : Outcome
    }

    /**
     * Кладёт сообщение в базу и в очередь исходящих. Сеть не трогает.
     *
     * @param attachmentsDir папка для вложений чата.
     */
    suspend fun send(
        chatId: String,
        ownerId: String,
        text: String? = null,
        kind: String = "text",
        attachment: ByteArray? = null,
        attachmentExtension: String? = "jpg",
        replyToServerId: String? = null,
        replyPreview: String? = null,
        replyAuthorName: String? = null,
        forwardOfServerId: String? = null,
        authorName: String? = null,
        dao: ChatDao,
        memory: MoneyDao,
        outbox: OutboxService,
        attachmentsDir: File,
        now: Long = System.currentTimeMillis(),
    ): Outcome {
        // Whitespace-only text counts as no text, and the trimmed form is what gets stored and
        // sent.
        val cleanText = text?.trim()?.takeIf { it.isNotEmpty() }
        // A forward alone is enough to send, even with no text or attachment.
        if (cleanText == null && attachment == null && forwardOfServerId == null) {
            return Outcome.NothingToSend
        }

        // One id ties the message row, the attachment file name and the outbox row together, so
        // cancel and retry find all three by localId alone.
        val localId = UUID.randomUUID().toString()
        val attachName = attachment?.let { "$localId.$attachmentExtension" }
        // Lowercase and fold ё into е so either spelling matches, e.g. "Ёлка" becomes "елка".
        val searchKey = cleanText?.lowercase()?.replace('ё', 'е')

        // Сообщение — первым, до вложения и очереди.
        dao.putMessage(
            MessageRow(
                localId = localId,
                serverId = null,
                chatId = chatId,
                ownerId = ownerId,
                seq = null,
                kind = kind,
                authorUserId = ownerId,
                authorName = authorName,
                body = cleanText,
                fileId = null,
                entity = null,
                entityId = null,
                createdAtServer = null,
                createdAtDevice = now,
                editedAt = null,
                localState = MessageLocalState.QUEUED,
                failReason = null,
                transcript = null,
                attachName = attachName,
                searchText = searchKey,
                replyToServerId = replyToServerId,
                replyPreview = replyPreview,
                replyAuthorName = replyAuthorName,
                null,
                null,
                false,
            ),
        )

        // Вложение — в приватное хранилище, после проверки места.
        if (attachment != null && attachName != null) {
            // Space is checked before any bytes are written.
            DeviceStorage.enforce(memory, ownerId, attachmentsDir)
            attachmentsDir.mkdirs()
            File(attachmentsDir, attachName).writeBytes(attachment)
        }

        val payload = OutboxPayload.ChatSend(
            localId = localId,
            chatId = chatId,
            messageKind = kind,
            body = cleanText,
            replyToServerId = replyToServerId,
            forwardOfServerId = forwardOfServerId,
        )
        // The JSON carries no bytes; the attachment goes with the row only by its file name.
        outbox.enqueue(
            OutboxRow(
                kind = payload.kind,
                id = localId,
                ownerId = ownerId,
                payload = ApiClient.json.encodeToString(OutboxPayload.ChatSend.serializer(), payload),
                createdAt = now,
                attachName = attachName,
            ),
        )
        return Outcome.Queued(localId)
    }

    /** Сдаться: убрать из очереди, удалить вложение и забыть сообщение. */
    suspend fun cancel(
        localId: String,
        dao: ChatDao,
        outbox: OutboxService,
        attachmentsDir: File,
    ) {
        // Read the row first: its attachName is needed to delete the file, and the row is gone
        // after forgetMessage.
        val message = dao.message(localId)
        // Leave the queue before the file is deleted, so the outbox row never points at a missing
        // attachment.
        outbox.cancel(localId)
        message?.attachName?.let { File(attachmentsDir, it).delete() }
        dao.forgetMessage(localId)
    }

    /** Повторить отправку: пометить снова отправляемым и подтолкнуть очередь. */
    suspend fun retry(localId: String, dao: ChatDao, outbox: OutboxService) {
        // state = 1 is the same localState send() writes at first insert, so a retried message looks
        // freshly queued.
        dao.markUnsent(localId, state = MessageLocalState.QUEUED, reason = null)
        outbox.retryNow(localId)
    }

    /** Тихо забыть то, что старше месяца. */
    suspend fun forgetOld(dao: ChatDao, now: Long = System.currentTimeMillis()): Int =
        dao.forgetOlderThan(now - МЕСЯЦ)
}
