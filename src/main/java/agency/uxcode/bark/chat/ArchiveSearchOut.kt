/*
 * Holds one page of archived messages with paging counts and a summary.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * Defaults fill any field missing when decoding.
 */
@Serializable
data class ArchiveSearchOut(
    val items: List<ArchiveMessageOut> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 50,
    val summary: String = "",
)
