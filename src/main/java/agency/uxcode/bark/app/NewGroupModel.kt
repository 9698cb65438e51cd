/*
 * Holds Compose-observable state for choosing contacts and creating a group chat. load fills the
 * contact list from ChatsService, visible filters it by the search text, and toggle adds or
 * removes a user id in the chosen set. create sends the chosen ids with the typed title, or
 * autoTitle when none is typed, then refreshes deps.chats and returns the new chat id. A 404 from
 * either call sets notYetOnServer instead of an error text.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.chat.ChatContactOut
import agency.uxcode.bark.chat.ChatIn
import agency.uxcode.bark.chat.ChatsService
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class NewGroupModel(
    private val deps: BarkDeps,
) {
    var contacts by mutableStateOf<List<ChatContactOut>>(emptyList())
        private set
    var needle by mutableStateOf("")
    var chosen by mutableStateOf(setOf<String>())
        private set
    var title by mutableStateOf("")
    var isLoading by mutableStateOf(true)
        private set
    var isCreating by mutableStateOf(false)
        private set
    var problem by mutableStateOf<String?>(null)
        private set
    var actionProblem by mutableStateOf<String?>(null)
    var notYetOnServer by mutableStateOf(false)
        private set

    val visible: List<ChatContactOut>
        get() {
            // 'ё' is folded into 'е' so either spelling matches
            val term = needle.trim().lowercase().replace('ё', 'е')
            // A blank or whitespace-only search returns every contact unfiltered.
            if (term.isEmpty()) return contacts
            return contacts.filter {
                it.display_name.lowercase().replace('ё', 'е').contains(term)
            }
        }

    val autoTitle: String
        get() {
            // Only the first word of each chosen contact's name is used, and chosen ids missing
            // from the loaded list are skipped.
            val names = contacts.filter { it.user_id in chosen }.map { it.display_name.substringBefore(' ') }
            // With five chosen names, the title shows the first two and then the remaining count,
            // 3.
            return when (names.size) {
                0 -> "Группа"
                1, 2 -> names.joinToString(", ")
                else -> "${names.take(2).joinToString(", ")} и ещё ${names.size - 2}"
            }
        }

    fun toggle(contact: ChatContactOut) {
        chosen = if (contact.user_id in chosen) chosen - contact.user_id else chosen + contact.user_id
    }

    suspend fun load() {
        isLoading = true
        try {
            contacts = ChatsService.contacts()
            problem = null
            notYetOnServer = false
        } catch (e: BarkError) {
            if (e.httpStatus == 404) {
                notYetOnServer = true
                problem = null
            } else {
                problem = e.humanText
            }
        } finally {
            // Runs on every outcome, so the loading flag clears even when an unexpected exception
            // propagates.
            isLoading = false
        }
    }

    suspend fun create(): String? {
        // A second call while a create is in flight, or with nothing chosen, returns null and
        // sends no request.
        if (isCreating || chosen.isEmpty()) return null
        isCreating = true
        val name = title.trim().ifEmpty { autoTitle }
        return try {
            val out = ChatsService.createChat(ChatIn("group", name, chosen.toList()))
            deps.chats.refresh()
            out.id
        } catch (e: BarkError) {
            if (e.httpStatus == 404) notYetOnServer = true else actionProblem = e.humanText
            null
        } finally {
            // Reset on every outcome, so a failed create does not block later calls.
            isCreating = false
        }
    }
}
