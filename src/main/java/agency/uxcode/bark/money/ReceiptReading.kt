package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/** Ответ POST /files/{id}/read-receipt — чтение фото чека. */
@Serializable
data class ReceiptReading(
    val file_id: String,
    val recognized: Boolean = false,
    val amount: Long? = null,
    val spent_at: String? = null,
    val merchant: String? = null,
    val note: String = "",
)
