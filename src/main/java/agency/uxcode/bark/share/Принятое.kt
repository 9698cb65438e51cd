/*
 * Defines an immutable, serializable record built from seven constructor values.
 */
package agency.uxcode.bark.share

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing from the input, but all the others are
 * required.
 */
@Serializable
data class Принятое(
    val вид: ВидПринятого,
    val файлы: List<String>,
    val имя: String = "",
    val байт: Long,
    val хозяин: String? = null,
    val заметка: String? = null,
    val получено: Long,
)
