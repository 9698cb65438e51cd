/*
 * Executes one queued outbox job by dispatching on its kind string to a handler. Each handler
 * decodes the job's JSON payload and calls the matching shift, money, files or chat service. The
 * expense report, chat send and check-in handlers do one stage per call and return Progress with
 * an updated OutboxProgress JSON. The next call reads that JSON back from job.progress, so a
 * finished stage is skipped. A BarkError thrown by any handler becomes Refused. Attachment files
 * under attachmentsDir are deleted only when the job returns Done.
 */
package agency.uxcode.bark.outbox

import agency.uxcode.bark.chat.ChatsService
import agency.uxcode.bark.chat.MessageIn
import agency.uxcode.bark.data.ChatDao
import agency.uxcode.bark.data.MessageLocalState
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.MoneyOperationState
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.money.CashRequestBody
import agency.uxcode.bark.money.ClaimBody
import agency.uxcode.bark.money.DeviceMoment
import agency.uxcode.bark.money.FilesService
import agency.uxcode.bark.money.MoneyService
import agency.uxcode.bark.money.ReceiptBody
import agency.uxcode.bark.money.TransferBody
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.shift.CheckInBody
import agency.uxcode.bark.shift.CheckOutBody
import agency.uxcode.bark.shift.PatrolBody
import agency.uxcode.bark.shift.PresenceBody
import agency.uxcode.bark.shift.ShiftService
import java.io.File

/**
 * Исполняет одну задачу очереди. Многошаговые задачи сохраняют пройденные стадии в
 * [OutboxProgress]: повтор после падения между стадиями находит `fileId` и не грузит
 * снимок дважды.
 *
 * Ответ `conflict` сверяется с состоянием на сервере: предыдущая попытка могла уже дойти.
 */
class OutboxPerformer(
    private val dao: MoneyDao,
    private val attachmentsDir: File,
    private val chatDao: ChatDao? = null,
) {

    /**
     * Only BarkError is caught here. Any other exception propagates to the caller, including a
     * payload that fails to decode in a handler.
     */
    suspend fun perform(job: OutboxRow): OutboxOutcome = try {
        // Kind strings must match exactly. An unknown kind is returned as Refused rather than
        // thrown, so it never reaches the catch block below.
        when (job.kind) {
            "duty.check_in" -> dutyCheckIn(job)
            "duty.confirm" -> dutyConfirm(job)
            "duty.check_out" -> dutyCheckOut(job)
            "duty.patrol" -> dutyPatrol(job)
            "money.expense_report" -> expenseReport(job)
            "money.request" -> moneyRequest(job)
            "money.transfer.start" -> transferStart(job)
            "money.transfer.confirm" -> transferConfirm(job)
            "money.transfer.decline" -> transferDecline(job)
            "chat.send" -> chatSend(job)
            // Неизвестное задание: просим обновить приложение.
            else -> OutboxOutcome.Refused(
                BarkError(
                    httpStatus = 422,
                    code = "unknown_job",
                    message = "приложение не знает, что делать с этим заданием",
                    nextAction = "обновите приложение",
                ),
            )
        }
    } catch (e: BarkError) {
        // Отказ по переписке отмечаем в журнале, чтобы сообщение не висело в отправке.
        if (job.kind == "chat.send") markFailed(job, e)
        // Handlers that return Refused themselves (unknown_job, receipt_lost, no_chat_storage)
        // bypass this catch. Only thrown errors reach markFailed.
        OutboxOutcome.Refused(e)
    }

    /** Помечает сообщение переписки неотправленным, если отказ постоянный. */
    private suspend fun markFailed(job: OutboxRow, refusal: BarkError) {
        // Non-permanent refusals leave the message in its current state, so a later retry of the
        // same job can still deliver it.
        if (refusal.kind != BarkError.Kind.PERMANENT) return
        // runCatching swallows a payload decode failure here, so the original refusal is still
        // what perform returns.
        val dao = chatDao ?: return
        val payload = runCatching {
            ApiClient.json.decodeFromString(OutboxPayload.ChatSend.serializer(), job.payload)
        }.getOrNull() ?: return
        // The payload's localId selects the local message row. The refusal's humanText is stored
        // as the failure reason.
        dao.markUnsent(payload.localId, MessageLocalState.FAILED, refusal.humanText)
    }

    // -- Авансовый отчёт: по стадиям ---------------------------------------

    private suspend fun expenseReport(job: OutboxRow): OutboxOutcome {
        // Runs up to four stages, one per call: upload, create draft, attach receipt, submit. For
        // example, with a photo the first call gives {fileId=F}, the second {fileId=F,
        // claimServerId=C}, the third adds receiptAttached, and the fourth returns Done. Without a
        // photo, stage 3 is skipped inside the same call, so two calls reach Done.
        val payload = ApiClient.json.decodeFromString(OutboxPayload.ExpenseReport.serializer(), job.payload)
        // With no saved progress, every stage starts from a default OutboxProgress.
        var progress = job.progress?.let {
            ApiClient.json.decodeFromString(OutboxProgress.serializer(), it)
        } ?: OutboxProgress()
        val attach = job.attachName

        // 1. Файл.
        if (progress.fileId == null && attach != null) {
            val file = File(attachmentsDir, attach)
            // A missing receipt photo ends the job at once. The job is refused rather than
            // retried, because a retry cannot bring the file back.
            if (!file.exists()) {
                return OutboxOutcome.Refused(
                    BarkError(
                        httpStatus = 422, code = "receipt_lost",
                        message = "снимок чека не сохранился",
                        nextAction = "снимите чек заново",
                    ),
                )
            }
            // Ход загрузки сбрасываем при любом исходе.
            val uploaded = try {
                // Inside this lambda, `progress` is the upload callback's value and shadows the
                // outer OutboxProgress variable.
                FilesService.upload(file.readBytes()) { progress ->
                    ХодОтправки.отметить(payload.claimLocalId, progress)
                }
            } finally {
                // This runs whether the upload succeeds or throws, so a failed upload leaves no
                // stale entry for this claim.
                ХодОтправки.забыть(payload.claimLocalId)
            }
            // The local claim row gets the server file id as soon as the upload succeeds, before
            // the stage is recorded in job progress.
            dao.setReceiptFileId(payload.claimLocalId, uploaded.id)
            // The draft is not created in this call. Returning here makes the file id durable
            // first, so a crash before the next stage does not cause a second upload.
            return OutboxOutcome.Progress(progress.copy(fileId = uploaded.id).encode())
        }

        // 2. Черновик.
        if (progress.claimServerId == null) {
            // submit = false keeps the claim a draft until stage 4. job.id is the idempotency key,
            // so a create repeated after a lost response carries the same key.
            val claim = MoneyService.createClaim(
                ClaimBody(
                    expense_category_id = payload.categoryId,
                    legal_entity_id = payload.legalEntityId,
                    title = payload.title,
                    amount = payload.amountKopecks,
                    no_receipt = payload.noReceipt,
                    receipt_file_ids = listOfNotNull(progress.fileId),
                    submit = false,
                    spent_at = payload.spentAt,
                ),
                idempotencyKey = job.id,
            )
            // This copy is what gets encoded. If no local claim row exists, the server id is still
            // saved in progress.
            progress = progress.copy(claimServerId = claim.id)
            // Локальной строке проставляем серверный id и убираем её серверного двойника.
            dao.claim(payload.claimLocalId)?.let { row ->
                dao.saveClaim(row.copy(serverId = claim.id))
                // The twin's key is the server id with a "srv-" prefix: for claim id 42, the row
                // "srv-42" is dropped.
                dao.dropServerTwin("srv-${claim.id}")
            }
            // The draft stage ends the call; the receipt and submit stages run on later calls.
            return OutboxOutcome.Progress(progress.encode())
        }

        // 3. Чек к черновику.
        if (!progress.receiptAttached) {
            // This stage runs only if a file was uploaded. It still sends the receipt with its
            // fiscal fields, even though createClaim already listed the file id. Each fiscal field
            // is null when the payload has no fiscal data.
            progress.fileId?.let { fileId ->
                try {
                    MoneyService.attachReceipt(
                        progress.claimServerId!!,
                        ReceiptBody(
                            file_id = fileId,
                            fiscal_fn = payload.fiscal?.fn,
                            fiscal_i = payload.fiscal?.documentNumber,
                            fiscal_fp = payload.fiscal?.fiscalSign,
                            fiscal_sum = payload.fiscal?.sumKopecks,
                            fiscal_at = payload.fiscal?.atText,
                        ),
                    )
                } catch (e: BarkError) {
                    // Конфликт не страшен, если этот файл уже прикреплён к черновику.
                    if (e.code != "conflict") throw e
                    // A conflict is accepted only if the re-fetched claim already lists a receipt
                    // with this file id. Any other conflict is rethrown.
                    if (MoneyService.claim(progress.claimServerId!!).receipts
                            .none { it.file_id == progress.fileId }
                    ) throw e
                }
                // Attaching and submitting are split across calls, so a submit failure never
                // repeats the attach.
                return OutboxOutcome.Progress(progress.copy(receiptAttached = true).encode())
            }
        }

        // 4. Отправка — последний шаг.
        try {
            // The !! cannot fail here, because stage 2 returns whenever claimServerId is null.
            MoneyService.submitClaim(progress.claimServerId!!)
        } catch (e: BarkError) {
            if (e.code != "conflict") throw e
            // A claim still in "draft" status means the submit really failed. Any other status
            // means an earlier attempt already submitted it.
            if (MoneyService.claim(progress.claimServerId!!).status == "draft") throw e
            // конфликт, но черновика уже нет — значит отправка уже прошла
        }
        // The local claim is marked SENT only after submit succeeds or is confirmed by the
        // server-side status check.
        dao.setClaimState(payload.claimLocalId, MoneyOperationState.SENT)

        // The result of delete() is ignored. The attachment is removed only on the Done path.
        attach?.let { File(attachmentsDir, it).delete() }
        return OutboxOutcome.Done
    }

    // -- ДС и переводы -----------------------------------------------------

    private suspend fun moneyRequest(job: OutboxRow): OutboxOutcome {
        // Single-stage job: one create call with job.id as the idempotency key, then Done.
        val p = ApiClient.json.decodeFromString(OutboxPayload.MoneyRequest.serializer(), job.payload)
        MoneyService.createRequest(
            body = CashRequestBody(
                expense_category_id = p.categoryId,
                amount = p.amountKopecks,
                purpose = p.purpose,
                site_id = p.siteId,
                // Время создания задания, а не отправки.
                device_created_at = DeviceMoment.iso(job.createdAt),
            ),
            idempotencyKey = job.id,
        )
        // A BarkError from createRequest propagates to perform, which returns it as Refused.
        return OutboxOutcome.Done
    }

    /**
     * Starts a transfer with confirm_immediately = false, using job.id as the idempotency key.
     */
    private suspend fun transferStart(job: OutboxRow): OutboxOutcome {
        val p = ApiClient.json.decodeFromString(OutboxPayload.TransferStart.serializer(), job.payload)
        MoneyService.startTransfer(
            body = TransferBody(p.toPersonId, p.amountKopecks, p.basis, confirm_immediately = false),
            idempotencyKey = job.id,
        )
        return OutboxOutcome.Done
    }

    private suspend fun transferConfirm(job: OutboxRow): OutboxOutcome {
        val p = ApiClient.json.decodeFromString(OutboxPayload.TransferConfirm.serializer(), job.payload)
        // job.id is passed as the second argument, alongside the transfer id from the payload.
        MoneyService.confirmTransfer(p.transferId, job.id)
        return OutboxOutcome.Done
    }

    /**
     * Unlike start and confirm, decline passes only the transfer id and reason, with no job.id.
     */
    private suspend fun transferDecline(job: OutboxRow): OutboxOutcome {
        val p = ApiClient.json.decodeFromString(OutboxPayload.TransferDecline.serializer(), job.payload)
        // Any BarkError from the service propagates to perform and becomes Refused.
        MoneyService.declineTransfer(p.transferId, p.reason)
        return OutboxOutcome.Done
    }

    // -- Переписка ---------------------------------------------------------

    /**
     * `replyToServerId` в payload — серверный id родителя.
     *
     * Файл едет двумя стадиями, как чек: байты сначала — сообщение потом. [OutboxProgress.fileId]
     * спасает от двойной заливки: повтор находит id и файл заново не грузит.
     */
    private suspend fun chatSend(job: OutboxRow): OutboxOutcome {
        // Missing chat storage is returned as Refused, not thrown, so perform does not try to mark
        // the message failed.
        val dao = chatDao ?: return OutboxOutcome.Refused(BarkError(
            httpStatus = 422, code = "no_chat_storage",
            message = "переписка в этой сборке недоступна",
            nextAction = "обновите приложение",
        ))
        val payload = ApiClient.json.decodeFromString(OutboxPayload.ChatSend.serializer(), job.payload)
        var progress = job.progress?.let {
            ApiClient.json.decodeFromString(OutboxProgress.serializer(), it)
        } ?: OutboxProgress()
        val attach = job.attachName

        // Стадия 1 — файл, свой прогресс. Повтор найдёт fileId и заново не зальёт.
        if (progress.fileId == null && attach != null) {
            val file = File(attachmentsDir, attach)
            if (!file.exists()) {
                // This is thrown rather than returned, so perform's catch can mark the local
                // message failed if the error is permanent.
                throw BarkError(
                    httpStatus = 422, code = "attachment_lost",
                    message = "вложение не сохранилось",
                    nextAction = "снимите или запишите заново",
                )
            }
            // The upload kind is derived from the message kind: "file" uploads as "document", and
            // any unrecognised kind uploads as "photo". The message itself still carries
            // payload.messageKind unchanged.
            val kind = when (payload.messageKind) {
                "photo" -> "photo"
                "video" -> "video"
                "video_note" -> "video_note"
                "voice" -> "voice"
                "file" -> "document"
                else -> "photo"
            }
            // As in the expense report, the lambda's `progress` shadows the outer variable, and
            // the finally block clears the entry for this localId on success or failure.
            val uploaded = try {
                // The MIME type comes from the name's extension. A name with no dot or an unknown
                // extension falls back to application/octet-stream.
                FilesService.upload(file.readBytes(), kind, attach, mimeTypeFor(attach)) { progress ->
                    ХодОтправки.отметить(payload.localId, progress)
                }
            } finally {
                ХодОтправки.забыть(payload.localId)
            }
            // The upload ends this call; the message is sent on the next call with the saved
            // fileId.
            return OutboxOutcome.Progress(progress.copy(fileId = uploaded.id).encode())
        }

        // Стадия 2 — само сообщение.
        val sent = ChatsService.send(payload.chatId, MessageIn(
            body = payload.body,
            kind = payload.messageKind,
            file_id = progress.fileId,
            reply_to_message_id = payload.replyToServerId,
            forward_of_message_id = payload.forwardOfServerId,
        ), idempotencyKey = job.id)

        // Server values win, with fallbacks for absent ones. The body falls back to the local
        // text. The file id is taken from the server first, then from progress, then from the row.
        // For example, if the server returns no file_id and progress holds F, the row gets F.
        dao.message(payload.localId)?.let { row ->
            dao.upsertMessages(listOf(row.copy(
                serverId = sent.id, seq = sent.seq.toLong(), kind = sent.kind,
                body = sent.body ?: row.body, fileId = sent.file_id ?: progress.fileId ?: row.fileId,
                createdAtServer = DeviceMoment.millis(sent.created_at),
                localState = MessageLocalState.AT_SERVER,
                failReason = null,
            )))
        }
        // The chat's high-water mark is raised to the server seq even when no local row was found.
        dao.raiseHighWater(payload.chatId, sent.seq.toLong())
        // The attachment is deleted only after the message is stored, so a failed send keeps the
        // file for a retry.
        attach?.let { File(attachmentsDir, it).delete() }
        return OutboxOutcome.Done
    }

    // -- Смена -------------------------------------------------------------

    private suspend fun dutyCheckIn(job: OutboxRow): OutboxOutcome {
        // Progress is read but never changed here: the only stage saved is the photo upload.
        val p = ApiClient.json.decodeFromString(OutboxPayload.DutyCheckIn.serializer(), job.payload)
        val progress = job.progress?.let {
            ApiClient.json.decodeFromString(OutboxProgress.serializer(), it)
        } ?: OutboxProgress()
        val attach = job.attachName

        if (progress.fileId == null && attach != null) {
            val file = File(attachmentsDir, attach)
            // Unlike the expense report and chat, a missing photo does not refuse the job. The
            // check-in proceeds with file_id null.
            if (file.exists()) {
                // Ход загрузки сбрасываем при любом исходе.
                val uploaded = try {
                    // The photo is uploaded with kind "photo"; no name or MIME type is passed.
                    FilesService.upload(file.readBytes(), "photo") { progress ->
                        ХодОтправки.отметить(p.localId, progress)
                    }
                } finally {
                    ХодОтправки.забыть(p.localId)
                }
                // The uploaded id is returned as Progress, so a retry of the check-in finds it.
                // Check-in happens on the next run.
                return OutboxOutcome.Progress(progress.copy(fileId = uploaded.id).encode())
            }
        }

        // Sends the check-in with job.id as the idempotency key, attaching the uploaded file id
        // when there is one.
        ShiftService.checkIn(
            CheckInBody(
                site_id = p.siteId,
                post_id = p.postId,
                file_id = progress.fileId,
                lat = p.point.lat, lon = p.point.lon,
                accuracy_m = p.point.accuracyM,
                device_at = p.point.deviceAt,
            ),
            idempotencyKey = job.id,
        )
        // On Done this deletes the attachment, or attempts to delete a missing one; the result is
        // ignored either way.
        attach?.let { File(attachmentsDir, it).delete() }
        return OutboxOutcome.Done
    }

    /**
     * Смена берётся из задания; текущая открытая — лишь запасной путь для заданий,
     * которые смену не несли.
     */
    private suspend fun dutyCheckOut(job: OutboxRow): OutboxOutcome {
        // Decodes the check-out payload; the shift comes from the job unless it is null.
        val p = ApiClient.json.decodeFromString(OutboxPayload.DutyCheckOut.serializer(), job.payload)
        // A null shiftId falls back to openShiftId, which throws no_open_shift when no shift can
        // be found.
        val shiftId = p.shiftId ?: openShiftId(job)
        ShiftService.checkOut(
            shiftId,
            CheckOutBody(
                lat = p.point.lat, lon = p.point.lon,
                accuracy_m = p.point.accuracyM,
                device_at = p.point.deviceAt,
            ),
            idempotencyKey = job.id,
        )
        // Check-out is single-stage, keyed by job.id.
        return OutboxOutcome.Done
    }

    private suspend fun dutyConfirm(job: OutboxRow): OutboxOutcome {
        // The presence check id and location point are taken from the payload.
        val p = ApiClient.json.decodeFromString(OutboxPayload.DutyConfirm.serializer(), job.payload)
        // Подтверждение присутствия шлётся без ключа идемпотентности.
        ShiftService.confirm(
            p.checkId,
            PresenceBody(p.point.lat, p.point.lon, p.point.accuracyM, p.point.deviceAt),
        )
        return OutboxOutcome.Done
    }

    /** @см. [dutyCheckOut]. */
    private suspend fun dutyPatrol(job: OutboxRow): OutboxOutcome {
        // Patrol marks resolve the shift the same way as check-out.
        val p = ApiClient.json.decodeFromString(OutboxPayload.DutyPatrolMark.serializer(), job.payload)
        val shiftId = p.shiftId ?: openShiftId(job)
        // The patrol call passes only the shift id and tag data, with no job.id.
        ShiftService.patrol(
            shiftId,
            PatrolBody(p.tagCode, p.point.lat, p.point.lon, p.point.accuracyM, p.point.deviceAt),
        )
        return OutboxOutcome.Done
    }

    /** Смена из прогресса задания, иначе текущая открытая смена на сервере. */
    private suspend fun openShiftId(job: OutboxRow): String =
        job.progress
            ?.let { ApiClient.json.decodeFromString(OutboxProgress.serializer(), it) }
            ?.dutyShiftId
            ?.let { return it }
        // Иначе — текущая смена, если она открыта.
            ?: ShiftService.current()?.takeIf { it.is_open }?.id
            ?: throw BarkError(
                httpStatus = 422, code = "no_open_shift",
                message = "заступление не дошло до сервера",
                nextAction = "заступите на пост заново",
            )

    /** Тип вложения по расширению имени. */
    private fun mimeTypeFor(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "webp" -> "image/webp"
        "mp4" -> "video/mp4"
        "mov" -> "video/quicktime"
        "m4a" -> "audio/m4a"
        "pdf" -> "application/pdf"
        else -> "application/octet-stream"
    }

    /**
     * Encodes with the shared ApiClient.json, the same format that each handler decodes from
     * job.progress on the next call.
     */
    private fun OutboxProgress.encode(): String =
        ApiClient.json.encodeToString(OutboxProgress.serializer(), this)
}
