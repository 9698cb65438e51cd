package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatsModel

import androidx.navigation.NavHostController

/** Открывает чат ассистента; без id чата переходит на экран ассистента. */
suspend fun openAssistant(model: ChatsModel, nav: NavHostController) {
    val id = model.openAssistantChat()
    // The id goes into the route text unescaped. Either branch navigates exactly once.
    if (id != null) nav.navigate("chat/$id") else nav.navigate("assistant")
}
