package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NewGroupModel

import androidx.navigation.NavHostController

/** Создать групповой чат и перейти в него. */
suspend fun createGroupChat(model: NewGroupModel, nav: NavHostController) {
    val threadId = model.create() ?: return
    // The form is popped first, so Back from the new chat skips it.
    nav.popBackStack()
    nav.navigate("chat/$threadId")
}
