package agency.uxcode.bark.net

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable

/**
 * Owns the bearer session. The access token lives in memory only and is
 * re-derived from the vaulted refresh token when none is held.
 *
 * [refreshLock] funnels every refresh through one at a time, and a caller
 * that arrives after someone else's refresh has already landed simply
 * reuses it.
 */
class AuthStore(private val vault: TokenVault) {

    @Volatile
    private var access: String? = null

    @Volatile
    private var refresh: String? = vault.readRefreshToken()

    @Volatile
    var currentUser: AuthUser? = null
        private set

    @Volatile
    var minAppVersion: String? = null
        private set

    private val refreshLock = Mutex()

    /** Fired when a held session is dropped, so the UI can return to sign-in. */
    private var onAccessLost: () -> Unit = {}

    fun setOnAccessLost(action: () -> Unit) {
        onAccessLost = action
    }

    /**
     * Patches just the avatar fileId onto the cached user and re-vaults it, so
     * the change survives a cold start.
     */
    fun rememberAvatar(fileId: String?) {
        // With no cached user this stays null, and the snapshot is cleared.
        currentUser = currentUser?.copy(avatar_file_id = fileId)
        writeSnapshot()
    }

    /**
     * Keyed on the refresh token, since after a cold start no access token is held yet.
     */
    fun isSignedIn(): Boolean = refresh != null

    /** A usable access token, refreshing first if none is held. Null means signed out. */
    suspend fun accessToken(): String? {
        access?.let { return it }
        // Passes no failed token, so any access token installed meanwhile counts as fresh.
        return if (renew()) access else null
    }

    suspend fun signInByInvite(code: String, deviceName: String): BarkError? = try {
        install(
            ApiClient.post(
                path = "/auth/invite",
                serializer = AuthResponse.serializer(),
                body = ApiClient.json.encodeToString(
                    InviteRequest.serializer(),
                    InviteRequest(code = code, device_kind = "android", device_name = deviceName),
                ),
                authorized = false,
            )
        )
        // Null means success; only a BarkError is returned, anything else propagates.
        null
    } catch (e: BarkError) {
        e
    }

    /**
     * Exchanges the refresh token for a fresh access token.
     *
     * [протухший] is the token the caller's request actually failed with. When
     * two requests fail together, one wins the refresh and the other comes in
     * afterwards holding a token that is no longer current; the stored token is
     * reused only once it differs from what the caller saw.
     */
    suspend fun renew(протухший: String? = null): Boolean {
        // Compares access with the token the caller failed with, so a token another caller
        // installed while this one waited is reused instead of refreshing twice.
        refreshLock.withLock {
            // Somebody else refreshed while we were waiting for the lock.
            if (access != null && access != протухший) return true
            // Without a refresh token there is nothing to exchange; this returns false without
            // calling forget(), so onAccessLost does not fire.
            val stored = refresh ?: return false
            return try {
                val tokens = ApiClient.post(
                    path = "/auth/refresh",
                    serializer = AuthResponse.serializer(),
                    body = ApiClient.json.encodeToString(
                        RefreshRequest.serializer(),
                        RefreshRequest(refresh_token = stored),
                    ),
                    authorized = false,
                )
                install(tokens)
                true
            } catch (e: BarkError) {
                // Only a permanent error ends the session; other failures
                // keep the stored token.
                if (e.kind == BarkError.Kind.PERMANENT) forget()
                false
            }
        }
    }

    /** Rebuilds a cached identity so cold start can render without a round trip. */
    fun restoreSnapshot(): Boolean {
        refresh ?: return false
        val blob = vault.readAccountSnapshot() ?: return false
        // A blob that no longer decodes is treated as absent rather than thrown.
        val snapshot = runCatching {
            ApiClient.json.decodeFromString(AccountSnapshot.serializer(), blob)
        }.getOrNull() ?: return false
        currentUser = snapshot.user
        minAppVersion = snapshot.min_app_version
        return true
    }

    suspend fun signOut() {
        // Read before forget() clears it; the logout call still needs the token.
        val stored = refresh
        // Local state is cleared before the network call, so sign-out holds even when the server
        // can't be reached.
        forget()
        stored ?: return
        runCatching {
            ApiClient.postNoContent(
                "/auth/logout",
                ApiClient.json.encodeToString(RefreshRequest.serializer(), RefreshRequest(refresh_token = stored)),
            )
        } // a failed revocation server-side must not strand the user signed in here
    }

    /** Installs a session without a network round trip. */
    fun installTestSession(access: String, refresh: String, user: AuthUser) {
        this.access = access
        this.refresh = refresh
        vault.writeRefreshToken(refresh)
        currentUser = user
        writeSnapshot()
    }

    private fun install(tokens: AuthResponse) {
        access = tokens.access_token
        // Must be set before writeSnapshot(), which writes null instead of a snapshot while no
        // refresh token is held.
        refresh = tokens.refresh_token
        vault.writeRefreshToken(tokens.refresh_token)
        currentUser = tokens.user
        minAppVersion = tokens.min_app_version
        writeSnapshot()
    }

    private fun writeSnapshot() {
        val user = currentUser
        vault.writeAccountSnapshot(
            if (user != null && refresh != null) {
                ApiClient.json.encodeToString(AccountSnapshot.serializer(), AccountSnapshot(user, minAppVersion))
            } else {
                null
            },
        )
    }

    private fun forget() {
        // Checked before clearing, so onAccessLost fires once per held session and not again on a
        // repeated forget().
        val hadSession = refresh != null
        access = null
        refresh = null
        currentUser = null
        vault.writeRefreshToken(null)
        vault.writeAccountSnapshot(null)
        if (hadSession) onAccessLost()
    }

    @Serializable
    private data class AccountSnapshot(val user: AuthUser, val min_app_version: String? = null)
}
