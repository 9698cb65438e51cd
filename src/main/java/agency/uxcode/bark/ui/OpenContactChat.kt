package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ContactsModel
import agency.uxcode.bark.chat.ChatContactOut

import androidx.navigation.NavHostController

/** Открыть тред с тем, кого выбрали в списке, и показать его. */
suspend fun openContactChat(model: ContactsModel, человек: ChatContactOut, nav: NavHostController) {
    // A null id leaves the contact list open and navigation untouched.
    val id = model.open(человек) ?: return
    // The list is popped first, so Back from the chat skips it.
    nav.popBackStack()
    nav.navigate("chat/$id")
}
