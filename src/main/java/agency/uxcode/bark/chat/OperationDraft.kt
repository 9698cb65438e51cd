/*
 * Holds an operation draft as a serializable record, where every field except note has a default.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * The snake_case property names are the serialized keys, and decoding input that lacks note throws
 * a SerializationException.
 */
@Serializable
data class OperationDraft(
    val recognized: Boolean = false,
    val amount: Long? = null,
    val category_id: String? = null,
    val category_code: String? = null,
    val category_title: String? = null,
    val recipient_name: String? = null,
    val recipient_employee_id: String? = null,
    val purpose: String? = null,
    val message_id: String? = null,
    val note: String,
)
