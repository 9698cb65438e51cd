package agency.uxcode.bark.share

import android.net.Uri
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal class ShareSendCancelTask(
    private val previousJob: Job?,
    private val cache: Поделились,
    private val files: ЧужиеФайлы,
    private val addresses: List<Uri>,
    private val type: String?,
    private val owner: String?,
) {
    // waits for the previous job to finish cancelling before accepting the new share
    suspend fun execute() {
        // With no previous job this skips straight to accepting; otherwise it returns only after
        // that job has completed.
        previousJob?.cancelAndJoin()
        cache.принять(files, addresses, type, owner)
    }
}
