package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AskMoneyModel
import kotlinx.coroutines.CoroutineScope

/**
 * The scope receiver is unused; ask runs in whichever coroutine launches this.
 */
private class AskMoneyRouteAskLambda(private val model: AskMoneyModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.ask()
    }
}
