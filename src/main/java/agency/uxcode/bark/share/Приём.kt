/*
 * Models one receive outcome: progress with a count, finished result with optional chat, refusal
 * with reason and step, or nothing.
 */
package agency.uxcode.bark.share

sealed interface Приём {
    data class Готовлю(val сколько: Int) : Приём
    data class Готово(val что: Принятое, val чат: String? = null) : Приём
    data class Отказ(val причина: String, val шаг: String) : Приём
    data object Нет : Приём
}
