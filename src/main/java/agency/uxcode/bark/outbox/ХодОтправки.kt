package agency.uxcode.bark.outbox

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Реестр долей отправок в полёте. */
object ХодОтправки {
    private val состояние = MutableStateFlow<Map<String, Double>>(emptyMap())

    /** Доли отправок в полёте (ключ → доля 0.00–1.00 с шагом 0.01). */
    val доли: StateFlow<Map<String, Double>> = состояние.asStateFlow()

    /**
     * Truncates rather than rounds, so 0.999 becomes 0.99 and 1.00 appears only once the share is
     * complete.
     */
    fun отметить(ключ: String, доля: Double) {
        // Доля обрезается до сотых, чтобы не обновлять поток на каждую мелочь.
        val d = (доля.coerceIn(0.0, 1.0) * 100.0).toInt() / 100.0
        if (состояние.value[ключ] == d) return
        состояние.value = состояние.value + (ключ to d)
    }

    /**
     * An unknown key is ignored, and no new map is published.
     */
    fun забыть(ключ: String) {
        if (!состояние.value.containsKey(ключ)) return
        состояние.value = состояние.value - ключ
    }
}
