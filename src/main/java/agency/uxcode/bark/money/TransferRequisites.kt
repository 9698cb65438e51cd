/*
 * Serializable payment details for one employee; only the first three fields are required and the
 * rest default to null.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class TransferRequisites(
    val employee_id:          String,
    val employee_name:        String,
    val method:               String,
    val bank_name:            String? = null,
    val card_number:          String? = null,
    val phone:                String? = null,
    val recipient_name:       String? = null,
    val bik:                  String? = null,
    val settlement_account:   String? = null
) {
    /**
     * Card number takes priority over phone; returns null when both are absent.
     */
    fun getToCopy(): String? = card_number ?: phone
    /**
     * Uses the same card-first check as getToCopy, so any case without a card number gets the
     * phone title.
     */
    fun getCopyTitle(): String = if (card_number != null) "Скопировать номер карты" else "Скопировать телефон"
}
