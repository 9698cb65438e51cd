package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessUser
import agency.uxcode.bark.app.AccessModel

/**
 * Sets whether the user is active through the access model.
 */
suspend fun setAccessActive(
    model: AccessModel,
    user: AccessUser,
    active: Boolean,
) {
    // Both true and false pass straight through, and the current state is not checked.
    model.setActive(user, active)
}
