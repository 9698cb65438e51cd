package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessUser
import agency.uxcode.bark.app.AccessModel

/**
 * Issues access to the user through the access model.
 */
suspend fun issueAccess(
    model: AccessModel,
    user: AccessUser,
) {
    // Any value returned by issue is dropped, and failures surface only as exceptions.
    model.issue(user)
}
