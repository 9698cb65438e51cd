package agency.uxcode.bark.app

/** A group of changelog items with an optional title. */
data class ГруппаИзменений(
    val заголовок: String?,
    val пункты: List<String>,
)
