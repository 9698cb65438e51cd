/*
 * Serializable request holding a question plus earlier history strings, which default to empty.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class AssistantAskIn(
    val question: String,
    val history: List<String> = emptyList(),
)
