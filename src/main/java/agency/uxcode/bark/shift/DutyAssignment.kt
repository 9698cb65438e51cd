/*
 * Serializable record of a site assignment, with an optional post and an optional date window that
 * can be tested against a given day.
 */
package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

@Serializable
data class DutyAssignment(
    val id: String,
    val site_id: String,
    val site_name: String? = null,
    val post_id: String? = null,
    val post_name: String? = null,
    val date_from: String? = null,
    val date_to: String? = null,
) {
    fun isActive(today: String): Boolean {
        // Dates are compared as strings, both bounds inclusive, so they must share one sortable
        // format; a null bound leaves that side open.
        return (date_from == null || date_from <= today) &&
               (date_to == null   || date_to >= today)
    }
}
