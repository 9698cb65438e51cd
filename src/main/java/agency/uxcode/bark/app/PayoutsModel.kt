package agency.uxcode.bark.app

import agency.uxcode.bark.money.FilesService
import agency.uxcode.bark.money.PayoutFactBody
import agency.uxcode.bark.money.PayoutsService
import agency.uxcode.bark.money.PendingPayout
import agency.uxcode.bark.money.PendingPayouts
import agency.uxcode.bark.money.TransferRequisites
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/// State for pay-out marking.
class PayoutsModel {

    var page by mutableStateOf(PendingPayouts()); private set
    var isLoading by mutableStateOf(true); private set
    var isUploading by mutableStateOf(false); private set
    var busyId by mutableStateOf<String?>(null); private set
    var problem by mutableStateOf<String?>(null); private set
    var done by mutableStateOf<String?>(null); private set

    /// The uploaded proof: its file id on the server and the bytes shown
    /// in the dialog.
    var proofFileId: String? by mutableStateOf(null); private set
    var proofBytes: ByteArray? by mutableStateOf(null); private set

    /// Where to send the money.
    ///
    /// Read from the server on demand and held only for the dialog.
    var requisites: TransferRequisites? by mutableStateOf(null); private set
    var requisitesFor: String? by mutableStateOf(null); private set

    /// Read the requisites for one employee and open them.
    ///
    /// The wait is tracked per employee through [requisitesFor], not as
    /// the list-wide loading flag.
    suspend fun askRequisites(payout: PendingPayout) {
        requisitesFor = payout.employee_id
        try { requisites = PayoutsService.requisites(payout.employee_id) }
        catch (e: BarkError) { problem = e.humanText }
        finally { requisitesFor = null }
    }

    fun closeRequisites() {
        requisites = null
    }

    fun clearDone() {
        done = null
    }

    fun clearProblem() {
        problem = null
    }

    /// Drop the held proof.
    fun forgetProof() {
        proofFileId = null
        proofBytes = null
    }

    suspend fun load() {
        isLoading = true
        try {
            page = PayoutsService.pending()
            // A successful reload wipes any earlier message.
            problem = null
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            isLoading = false
        }
    }

    /// The bytes are kept while the upload runs, so the dialog keeps
    /// showing what was chosen until the file id comes back.
    suspend fun attachProof(bytes: ByteArray) {
        isUploading = true
        proofBytes = bytes
        try {
            val stored = FilesService.upload(bytes, "payment_proof", "payment.jpg")
            proofFileId = stored.id
            problem = null
        } catch (e: BarkError) {
            proofBytes = null
            problem = e.humanText
        } finally {
            isUploading = false
        }
    }

    /// Pay-out marking is not atomic: every part is marked on its own.
    /// So a failure part-way leaves some parts marked and some not,
    /// and the message says how many went through.
    suspend fun markPaid(payout: PendingPayout, method: String, proof: String?) {
        // Only one pay-out can be marked at a time; a second call while any row is busy is
        // silently ignored.
        if (busyId != null) return
        busyId = payout.employee_id
        problem = null

        var succeeded = 0
        var failure: String? = null

        // The finally releases the busy row even if a non-BarkError escapes, though the summary
        // and reload are then skipped.
        try {
        for (part in payout.parts) {
            try {
                PayoutsService.markPaid(
                    PayoutFactBody(
                        part.payroll_employee_id,
                        part.amount,
                        method,
                        proof,
                    ),
                    // Deterministic, so a resubmit of the same row is
                    // the same request.
                    "payout-${part.payroll_employee_id}",
                )
                succeeded++
            } catch (e: BarkError) {
                failure = e.humanText
                // The loop stops at the first failure, so later parts are not tried and the count
                // covers only the parts before it.
                break
            }
        }
        } finally {
            // Release first, refresh second.
            busyId = null
        }

        // This runs after busyId is cleared, so the refreshed list shows what is still left to
        // pay, and before the summary, so its success doesn't wipe the marking's message.
        load()

        // An empty parts list also counts as fully marked, since 0 equals 0, so the proof id is
        // cleared and success is reported with no request sent.
        if (succeeded == payout.parts.size) {
            proofFileId = null
            done = "${payout.employee_name} — отмечено."
        } else {
            problem = when {
                succeeded == 0 -> failure ?: "Не отметилось. Повторите."
                else ->
                    "Отмечено $succeeded из ${payout.parts.size}: " +
                        "повторите, остаток виден в списке."
            }
        }
    }
}
