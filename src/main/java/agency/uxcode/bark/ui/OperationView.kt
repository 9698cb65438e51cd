/*
 * Immutable display model for one operation: amount in kopecks, status, timestamps, allowed
 * actions, and an optional receipt image or file id.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkOperationStatus
import androidx.compose.ui.graphics.ImageBitmap

/**
 * As a data class it gets equals and copy, so one field such as receipt can be swapped in without
 * rebuilding the others.
 */
data class OperationView(
    val localId: String,
    val title: String,
    val categoryTitle: String?,
    val amountKopecks: Long?,
    val status: BarkOperationStatus,
    val deviceTs: Long,
    val cashierTimeText: String?,
    val blockedReason: String?,
    val canComplete: Boolean,
    val canRetry: Boolean,
    val receipt: ImageBitmap? = null,
    val receiptFileId: String? = null
)
