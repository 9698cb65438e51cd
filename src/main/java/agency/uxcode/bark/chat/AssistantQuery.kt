package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * подсказка is null only when hint is blank and examples is empty.
 */
@Serializable
data class AssistantQuery(
    val code: String,
    val about: String,
    val examples: List<String> = emptyList(),
    val hint: String = "",
) {
    /** The hint, or the first example when the hint is blank. */
    val подсказка: String?
        get() = hint.ifBlank { null } ?: examples.firstOrNull()
}
