package agency.uxcode.bark.hiring

import kotlinx.serialization.Serializable

// Одно сообщение из диалога с соискателем на Avito.
@Serializable
data class AvitoMessage(
    val id: String,
    val seq: Int = 0,
    val author_kind: String = "applicant",
    val author_title: String = "",
    val author_name: String? = null,
    val state: String = "sent",
    val state_title: String = "",
    /** True — служебное сообщение площадки. */
    val служебное_площадки: Boolean = false,
    val sent_at: String? = null,
    val created_at: String = "",
    val текст: String? = null,
) {
    /** Сообщение от соискателя. */
    val соискатель: Boolean get() = author_kind == "applicant"
    /** Предложение о сделке. */
    val предложение: Boolean get() = state == "proposed"
}
