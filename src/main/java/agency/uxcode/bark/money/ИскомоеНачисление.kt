package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/** Начисление, которое ищут к выплате: премия [bonus_id] по объекту [object_id]. */
@Serializable
data class ИскомоеНачисление(
    val bonus_id: String,
    val object_id: String,
)
