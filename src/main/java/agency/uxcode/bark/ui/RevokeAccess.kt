package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessUser
import agency.uxcode.bark.app.AccessModel

/**
 * Revokes the user's access through the access model.
 */
suspend fun revokeAccess(
    model: AccessModel,
    user: AccessUser,
) {
    // With no try or catch here, errors from revoke reach the calling coroutine.
    model.revoke(user)
}
