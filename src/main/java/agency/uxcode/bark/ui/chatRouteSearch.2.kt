package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel

/**
 * Hands off to the model; nothing is reported through any delegate here.
 */
suspend fun chatRouteSearch(model: ChatModel) {
    model.search()
}
