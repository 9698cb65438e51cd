/*
 * Serializable pair of a title and a value, both required strings.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class AssistantFact(
    val title: String,
    val value: String,
)
