/*
 * Two search routes: the internal one calls searchEverywhere and reports a non-null result through
 * blocked, while the public one only calls search.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import androidx.compose.runtime.MutableState

internal suspend fun chatRouteSearch(
    model: ChatModel,
    blocked: MutableState<String?>,
) {
    val result = model.searchEverywhere()
    if (result != null) {
        blocked.value = result
    }
}

/**
 * Unlike the overload above, this route never writes to blocked.
 */
suspend fun chatRouteSearch(model: ChatModel) {
    model.search()
}
