/*
 * Serializable record identifying a stored file by id, whose kind defaults to "receipt".
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class StoredFile(val id: String, val kind: String = "receipt")
