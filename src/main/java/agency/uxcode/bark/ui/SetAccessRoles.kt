package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessUser
import agency.uxcode.bark.app.AccessModel

/**
 * Sets the user's roles through the access model.
 */
suspend fun setAccessRoles(
    model: AccessModel,
    user: AccessUser,
    roles: List<String>,
) {
    // The roles list goes through as given, with empty or duplicate entries left unfiltered.
    model.setRoles(user, roles)
}
