/*
 * Holds the new-chat screen's contact list as Compose state, loads it from ChatsService and
 * filters it by the search text. load() fills contacts, or on failure sets either problem or
 * notYetOnServer. open() reuses an existing direct chat id or creates a chat and refreshes
 * deps.chats, and reports failure through notice instead of throwing.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.chat.ChatContactOut
import agency.uxcode.bark.chat.ChatIn
import agency.uxcode.bark.chat.ChatsService
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Новый чат: кому можно написать, и открытие личного чата с выбранным. */
class ContactsModel(
    private val deps: BarkDeps,
) {
    var contacts by mutableStateOf<List<ChatContactOut>>(emptyList())
        private set
    var needle by mutableStateOf("")
    var isLoading by mutableStateOf(true)
        private set
    var problem by mutableStateOf<String?>(null)
        private set
    /** Сообщение поверх списка: чат открыть не вышло. */
    var notice by mutableStateOf<String?>(null)
    var notYetOnServer by mutableStateOf(false)
        private set

    val visible: List<ChatContactOut>
        get() {
            // Matching ignores case, surrounding spaces and ё versus е: the needle " Алёна"
            // becomes "алена" and matches the name "Алена".
            val term = needle.trim().lowercase().replace('ё', 'е')
            if (term.isEmpty()) return contacts
            return contacts.filter {
                it.display_name.lowercase().replace('ё', 'е').contains(term)
            }
        }

    suspend fun load() {
        isLoading = true
        try {
            contacts = ChatsService.contacts()
            problem = null
            notYetOnServer = false
        } catch (e: BarkError) {
            // A 404 counts as the server not offering contacts yet rather than as an error, so
            // problem stays cleared.
            if (e.httpStatus == 404) {
                notYetOnServer = true
                problem = null
            } else {
                problem = e.humanText
            }
        } finally {
            isLoading = false
        }
    }

    /** id личного чата с [человек]: уже открытого или созданного сейчас; null — не вышло. */
    suspend fun open(человек: ChatContactOut): String? {
        // An already existing direct chat is returned without any network call.
        человек.direct_chat_id?.let { return it }
        return try {
            val out = ChatsService.createChat(ChatIn("direct", null, listOf(человек.user_id)))
            // The shared chat list is refreshed before the new id is returned.
            deps.chats.refresh()
            out.id
        } catch (e: BarkError) {
            notice = e.humanText
            null
        }
    }
}
