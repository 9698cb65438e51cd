package agency.uxcode.bark.app

import agency.uxcode.bark.access.AccessRole
import agency.uxcode.bark.access.AccessService
import agency.uxcode.bark.access.AccessUser
import agency.uxcode.bark.access.AccessUserBody
import agency.uxcode.bark.net.BarkError

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Access management screen state — every mutation reloads the roster from the
 * service. One-shot results (a fresh invite, a revocation) are held separately
 * until the admin dismisses them.
 */
class AccessModel {
    var users by mutableStateOf<List<AccessUser>>(emptyList())
        private set
    var roles by mutableStateOf<List<AccessRole>>(emptyList())
        private set
    var isLoading by mutableStateOf(true)
        private set
    var problem by mutableStateOf<String?>(null)
        private set
    /** A freshly issued invite: (user name, code), kept until dismissed. */
    var issued by mutableStateOf<Pair<String, String>?>(null)
        private set
    /** The link for the freshly issued invite. */
    var issuedLink by mutableStateOf<String?>(null)
        private set
    /** A revocation in effect: (user name, invites revoked). */
    var revoked by mutableStateOf<Pair<String, Int>?>(null)
        private set
    var busyId by mutableStateOf<String?>(null)
        private set
    /** The active search — every reload uses the same filter, not the whole roster. */
    var query by mutableStateOf("")
        private set

    fun dismissIssued() { issued = null; issuedLink = null }
    fun dismissRevoked() { revoked = null }

    suspend fun load() {
        // Roles are fetched only while none are known; a failed fetch leaves them empty.
        if (roles.isEmpty()) {
            roles = try {
                AccessService.loadRoles()
            } catch (e: BarkError) {
                emptyList()
            }
        }
        reload()
    }

    suspend fun search(запрос: String) {
        // The new query is kept even if this reload fails, so the list can still show the old
        // filter's results.
        this.query = запрос
        reload()
    }

    private suspend fun reload() {
        isLoading = true
        try {
            users = AccessService.loadUsers(query)
            problem = null
        } catch (e: BarkError) {
            // A failed refresh keeps whatever the admin can still see.
            problem = e.humanText
        } finally {
            isLoading = false
        }
    }

    suspend fun issue(человек: AccessUser) {
        // One mutation runs at a time; a call made while another holds busyId returns silently,
        // without an error.
        if (busyId != null) return
        busyId = человек.id
        try {
            val invite = AccessService.issueInvite(человек.id)
            // Only one one-shot result is shown at a time; issuing clears a revocation, and revoke
            // clears an issued invite.
            revoked = null
            issued = человек.display_name to invite.code
            issuedLink = invite.link
            // The invite stays shown even if this refresh fails and sets problem.
            reload()
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            busyId = null
        }
    }

    suspend fun revoke(человек: AccessUser) {
        if (busyId != null) return
        busyId = человек.id
        try {
            val revoked = AccessService.revokeInvite(человек.id)
            issued = null
            issuedLink = null
            // The local val shadows the property, so this. is needed to write the state.
            this.revoked = человек.display_name to revoked.revoked
            reload()
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            busyId = null
        }
    }

    suspend fun setRoles(человек: AccessUser, роли: List<String>) {
        if (busyId != null) return
        busyId = человек.id
        try {
            AccessService.setRoles(человек.id, роли)
            reload()
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            busyId = null
        }
    }

    suspend fun setActive(человек: AccessUser, активен: Boolean) {
        if (busyId != null) return
        busyId = человек.id
        try {
            AccessService.setActive(человек.id, активен)
            reload()
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            busyId = null
        }
    }

    /** Create a person, then issue their first invite right away. */
    suspend fun create(тело: AccessUserBody) {
        // Only createUser can land here, since reload and issue catch their own errors; the person
        // then stays created even if the invite fails.
        try {
            val user = AccessService.createUser(тело)
            reload()
            // Unguarded by busyId itself, so if another action is running, issue returns and the
            // new person gets no invite.
            issue(user)
        } catch (e: BarkError) {
            problem = e.humanText
        }
    }
}
