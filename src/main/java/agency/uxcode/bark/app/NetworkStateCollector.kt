package agency.uxcode.bark.app

import kotlinx.coroutines.flow.FlowCollector

/** Каждый уход и возврат сети перестраивает состояние экрана. */
internal class NetworkStateCollector<T>(private val model: MoneyHomeViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The Unit value carries nothing; each emission reapplies withNetwork to the current
        // state.
        model.state = model.withNetwork(model.state)
    }
}
