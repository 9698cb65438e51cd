package agency.uxcode.bark.ui

import agency.uxcode.bark.data.MessageRow

/**
 * Private to this file; equal only when all three fields match.
 */
internal data class ЗаходВАрхив(
    val слово: String,
    val смещение: Int,
    val попытка: Int,
)

/**
 * One rendered row of the conversation: a message plus its day label and bubble-grouping flags.
 */
data class СтрокаЛенты(
    val сообщение: MessageRow,
    /** Day label shown with this message, or null when there is none. */
    val подписьДня: String?,
    /** True when this message starts a group of consecutive messages. */
    val началоГруппы: Boolean,
    /** True when this message ends a group of consecutive messages. */
    val конецГруппы: Boolean,
    /** True when the unread divider is shown with this message. */
    val чертаНепрочитанного: Boolean,
)
