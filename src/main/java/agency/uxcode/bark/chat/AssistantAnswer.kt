/*
 * Defines one serializable answer record in which only answer is required, and every other
 * property takes its default when missing from input.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * Keys are serialized under the property names exactly as written, snake_case included.
 */
@Serializable
data class AssistantAnswer(
    val answer: String,
    val facts: List<AssistantFact> = emptyList(),
    val source: String = "",
    val link: String? = null,
    val query_code: String? = null,
    val by_model: Boolean = false,
    val numbers_verified: Boolean = false,
    val note: String? = null,
)
