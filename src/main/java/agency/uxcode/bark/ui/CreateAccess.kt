package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessUserBody
import agency.uxcode.bark.app.AccessModel

/**
 * Creates a user from the given body through the access model.
 */
suspend fun createAccess(
    model: AccessModel,
    body: AccessUserBody,
) {
    // Failures from create propagate, and any created result is not returned to the caller.
    model.create(body)
}
