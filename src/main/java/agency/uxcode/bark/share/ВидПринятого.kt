/*
 * ДОКУМЕНТ expects exactly one stored file and СНИМКИ any number; kotlinx-serializable.
 */
package agency.uxcode.bark.share

import kotlinx.serialization.Serializable

@Serializable
enum class ВидПринятого { ДОКУМЕНТ, СНИМКИ }
