/*
 * Serializable employee summary whose JSON keys are the snake_case property names.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id and display_name; any other missing key takes its default.
 */
@Serializable
data class EmployeeBrief(
    val id: String,
    val display_name: String,
    val phone_normalized: String? = null,
    val city: String? = null,
    val status: String = "",
    val site_name: String? = null,
    val guard_category: Int? = null,
    val has_debt: Boolean = false
)
