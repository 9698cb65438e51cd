/*
 * Serializable list of queries plus a total count that is stored separately, not computed from the
 * list.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class AssistantQueries(
    val items: List<AssistantQuery> = emptyList(),
    val total: Int = 0,
)
