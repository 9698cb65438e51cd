package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/**
 * Agrégat de présence par **site**, éventuellement précisé par poste.
 */
@Serializable
data class PresenceSummary(
    val site_id: String,
    val site_name: String,
    val post_id: String? = null,
    val post_name: String? = null,
    val shifts: Int,
    val hours_fact: String,
    val checks_requested: Int,
    val checks_confirmed: Int,
    val patrols: Int,
)
