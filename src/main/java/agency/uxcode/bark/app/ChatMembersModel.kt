package agency.uxcode.bark.app

import agency.uxcode.bark.chat.ChatContactOut
import agency.uxcode.bark.chat.ChatMemberOut
import agency.uxcode.bark.chat.ChatsService
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The member roster of one chat:
 *
 *  - anyone in the chat reads the roster
 *  - members are removed only from an ordinary group chat, and never a bot
 *    or the user's own row
 *  - the user's own row is captioned "вы" — leaving is its own action
 */
class ChatMembersModel(private val deps: BarkDeps, val chatId: String) {

    var members: List<ChatMemberOut> by mutableStateOf(emptyList())
        private set
    /** Contacts loaded for the invite picker. */
    var contacts: List<ChatContactOut> by mutableStateOf(emptyList())
        private set
    var isLoading: Boolean by mutableStateOf(true)
        private set
    var isLoadingContacts: Boolean by mutableStateOf(false)
        private set
    var isSaving: Boolean by mutableStateOf(false)
        private set
    var problem: String? by mutableStateOf(null)
        private set
    var kind: String by mutableStateOf("group")
        private set

    var isInviting: Boolean by mutableStateOf(false)
        private set
    /** The ids of the contacts picked so far. */
    var chosen: Set<String> by mutableStateOf(emptySet())
        private set
    /** The member the user means to remove — to raise the confirm. */
    var asking: ChatMemberOut? by mutableStateOf(null)
    /** Leaving is in flight. */
    var isLeaving: Boolean by mutableStateOf(false)

    /** The member count note, or null when there are no members. */
    val countNote: String?
        get() = if (members.isEmpty()) null else "Всего ${members.size}"

    /** The tag a row wears: a bot's note, or "вы" and the role title. */
    fun caption(who: ChatMemberOut): String? = when {
        who.is_bot -> "отвечает на ваши вопросы"
        else -> listOfNotNull(
            "вы".takeIf { who.user_id.equals(deps.ownerId(), ignoreCase = true) },
            who.role_title?.takeIf { it.isNotBlank() },
        ).takeIf { it.isNotEmpty() }?.joinToString(" · ")
    }

    /** Whether a member may be removed: group chats only, never a bot or oneself. */
    fun mayRemove(who: ChatMemberOut): Boolean =
        kind == "group" && !who.is_bot &&
            !who.user_id.equals(deps.ownerId(), ignoreCase = true)

    /** Only a group chat can be left. */
    val mayLeave: Boolean
        get() = kind == "group"

    /** Removes the current user from the chat and refreshes the chat list; null on success, a message on refusal. */
    suspend fun leave(): String? {
        // Without an owner id no request is sent.
        val me = deps.ownerId() ?: return "Не понять, кто вы. Войдите заново."
        isSaving = true
        return try {
            ChatsService.removeMember(chatId, me)
            deps.chats.refresh()
            null
        } catch (e: BarkError) {
            e.humanText
        } finally {
            isSaving = false
        }
    }

    /** Why a chat cannot take a member this way — null, it can. */
    val inviteBlockedReason: String?
        get() = when (kind) {
            "site" -> "В чат объекта людей добавляют назначением на пост, а не списком."
            "direct" -> "Это личная переписка. Чтобы говорить втроём, заведите группу."
            else -> null
        }

    /// Contacts not already in the chat, compared by id ignoring case.
    val invitable: List<ChatContactOut>
        get() {
            // Ids are lowercased, so a member "AB" hides a contact "ab".
            val here = members.map { it.user_id.lowercase() }.toSet()
            return contacts.filter { it.user_id.lowercase() !in here }
        }

    val inviteCaption: String
        get() = if (chosen.isEmpty()) "Позвать" else "Позвать · ${chosen.size}"

    fun toggle(contact: ChatContactOut) {
        chosen = if (contact.user_id in chosen) chosen - contact.user_id else chosen + contact.user_id
    }

    var isMuted: Boolean by mutableStateOf(false)
        private set

    /** Mute or unmute this chat — applied at once, saved locally, reverted on refusal. */
    suspend fun setMuted(muted: Boolean): String? {
        val was = isMuted
        // The switch flips before the server answers and is mirrored into the local row, so the
        // chat list shows it at once.
        isMuted = muted                       // flips at once
        saveMuteSetting(muted)
        return try {
            val out = ChatsService.setMuted(chatId, muted)
            // The server's value may differ from the one asked for, and it replaces both the
            // screen state and the stored row.
            isMuted = out.muted               // the server holds the last word
            saveMuteSetting(out.muted)
            null
        } catch (e: BarkError) {
            // Both the screen state and the stored row go back, so they stay in step after a
            // refusal.
            isMuted = was                     // refused — back to the old value
            saveMuteSetting(was)
            e.humanText
        }
    }

    private suspend fun saveMuteSetting(muted: Boolean) {
        // With no local row nothing is stored, but the in-memory switch still changes.
        val row = deps.chats.дао.chat(chatId) ?: return
        deps.chats.дао.upsertChat(row.copy(muted = muted))
    }

    suspend fun load() {
        val row = deps.chats.дао.chat(chatId)
        // A chat with no local row counts as a group, which allows removing and leaving.
        kind = row?.kind ?: "group"
        isMuted = row?.muted ?: false
        // The spinner shows only while the roster is empty; a reload keeps the old rows on screen.
        isLoading = members.isEmpty()
        try {
            members = ChatsService.members(chatId)
            problem = null
        } catch (e: BarkError) {
            // On failure the previous roster stays and only the message changes.
            problem = e.humanText
        } finally {
            isLoading = false
        }
    }

    /** Opens the invite picker, loading the contacts once; a failed load leaves the list empty. */
    suspend fun startInviting() {
        isInviting = true
        // Contacts load once, but an empty list, whether from a failed load or no contacts, is
        // fetched again on the next open.
        if (contacts.isNotEmpty()) return
        isLoadingContacts = true
        // A BarkError yields an empty list and sets no problem message.
        try {
            contacts = try { ChatsService.contacts() } catch (_: BarkError) { emptyList() }
        } finally {
            isLoadingContacts = false
        }
    }

    fun cancelInviting() {
        isInviting = false
        chosen = emptySet()
    }

    /** Adds the picked contacts in one request. null when nothing is picked; a confirmation on success;
     *  a message on refusal. */
    suspend fun invite(): String? {
        if (chosen.isEmpty()) return null
        isSaving = true
        // The count is taken before the picks are cleared: 3 picked gives "Позвал 3".
        val asked = chosen.size
        return try {
            // The reply is the whole roster and replaces the list.
            members = ChatsService.addMembers(chatId, chosen.toList())
            chosen = emptySet()
            isInviting = false
            if (asked == 1) "Позвал" else "Позвал $asked"
        } catch (e: BarkError) {
            // On refusal the picker stays open with its picks, so the user can retry.
            e.humanText
        } finally {
            isSaving = false
        }
    }

    /** Removes the asked member. A confirmation line on success (it leaves the list); a message
     *  if the server refuses. */
    suspend fun remove(who: ChatMemberOut): String? = try {
        ChatsService.removeMember(chatId, who.user_id)
        members = members.filterNot { it.user_id == who.user_id }
        "Убрал ${who.display_name}"
    } catch (e: BarkError) {
        e.humanText
    }
}
