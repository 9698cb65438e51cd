package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatsModel

import androidx.navigation.NavHostController

/** Открывает чат Авито и переходит в него, если id получен. */
suspend fun openAvitoChat(model: ChatsModel, nav: NavHostController) {
    // A null id leaves navigation unchanged. Unlike openAssistant, there is no fallback screen.
    model.openAvitoChat()?.let { id -> nav.navigate("chat/$id") }
}
