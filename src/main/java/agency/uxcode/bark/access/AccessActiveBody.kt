/*
 * Serializable one-field payload whose property name is_active becomes its JSON key.
 */
package agency.uxcode.bark.access

import kotlinx.serialization.Serializable

@Serializable
data class AccessActiveBody(val is_active: Boolean)
