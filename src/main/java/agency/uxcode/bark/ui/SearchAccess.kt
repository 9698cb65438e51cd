package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AccessModel

/**
 * Runs a search with the given query through the access model.
 */
suspend fun searchAccess(
    model: AccessModel,
    request: String,
) {
    // The query is forwarded unchanged, including empty or blank strings.
    model.search(request)
}
