package agency.uxcode.bark.app

import agency.uxcode.bark.net.AuthStore
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Decides which [AppRoot] the app shows. Signing in is by invite code only.
 */
class AppState(
    private val auth: AuthStore,
    private val appVersion: String,
) : ViewModel() {

    /** Runs on sign-out, before the session itself is dropped. Failures are ignored. */
    var onSigningOut: (suspend () -> Unit)? = null

    var root: AppRoot by mutableStateOf(AppRoot.Checking)
        private set

    /** An invite sign-in is in flight. */
    var isSigningIn: Boolean by mutableStateOf(false)
        private set

    /** Present after a refused invite sign-in. */
    var refusal: SignInRefusal? by mutableStateOf(null)
        private set

    /** The signed-in agent's avatar, updated as soon as one is chosen. */
    var avatarFileId: String? by mutableStateOf(null)
        private set

    /** Decide the entry screen. */
    fun start() {
        viewModelScope.launch {
            root = if (!auth.isSignedIn()) AppRoot.Auth else {
                when {
                    // Refresh the session first.
                    auth.renew() -> enter()
                    // Otherwise fall back to the stored session, if there is one.
                    auth.restoreSnapshot() -> enter()
                    else -> AppRoot.Auth
                }
            }
        }
    }

    /** Sign in by invite code. */
    fun signInByInvite(code: String, deviceName: String) {
        // A second request is ignored while one is in flight, so only one sign-in runs at a time.
        if (isSigningIn) return
        isSigningIn = true
        refusal = null
        viewModelScope.launch {
            val failure = auth.signInByInvite(code.trim(), deviceName)
            isSigningIn = false
            // A refusal leaves root unchanged.
            if (failure == null) root = enter() else refusal = SignInRefusal.from(failure)
        }
    }

    /** Leave the current session, then sign in with an invite code as somebody else. */
    fun signOutThenSignIn(code: String, deviceName: String) {
        // This shares the in-flight flag with signInByInvite, so neither can start while the other
        // runs.
        if (isSigningIn) return
        isSigningIn = true
        refusal = null
        viewModelScope.launch {
            // The old agent's data must not survive into the new one's session.
            runCatching { onSigningOut?.invoke() }
            auth.signOut()
            // The Auth screen shows while the new sign-in runs, and after a refusal the app stays
            // there.
            root = AppRoot.Auth

            val failure = auth.signInByInvite(code.trim(), deviceName)
            isSigningIn = false
            if (failure == null) root = enter() else refusal = SignInRefusal.from(failure)
        }
    }

    /** Choose the signed-in agent's avatar. */
    fun rememberAvatar(fileId: String?) {
        auth.rememberAvatar(fileId)
        avatarFileId = fileId
    }

    /** Clear the sign-in refusal. */
    fun clearRefusal() {
        refusal = null
    }

    /** Sign out, returning to the Auth screen. */
    fun signOut() {
        viewModelScope.launch {
            // The sign-out hook runs while the session is still live; the session is dropped last.
            runCatching { onSigningOut?.invoke() }
            auth.signOut()
            root = AppRoot.Auth
        }
    }

    private fun enter(): AppRoot {
        // This is set on every entry, including restored sessions, and is null when there is no
        // current user.
        avatarFileId = auth.currentUser?.avatar_file_id
        // A client older than the server's minimum version has to be updated first.
        val minimum = auth.minAppVersion ?: return AppRoot.Main
        return if (isOlder(appVersion, minimum)) AppRoot.UpdateRequired else AppRoot.Main
    }

    companion object {
        /** Numeric, segment by segment - "1.3" < "1.10". */
        fun isOlder(version: String, minimum: String): Boolean {
            // Segments that aren't plain integers count as 0, so "1.2-beta" reads as [1, 0].
            val have = version.split('.').map { it.toIntOrNull() ?: 0 }
            val need = minimum.split('.').map { it.toIntOrNull() ?: 0 }
            // The shorter list is padded with zeros, so "1.2" equals "1.2.0" and is not older.
            for (i in 0 until maxOf(have.size, need.size)) {
                val a = have.getOrElse(i) { 0 }
                val b = need.getOrElse(i) { 0 }
                if (a != b) return a < b
            }
            return false
        }
    }
}
