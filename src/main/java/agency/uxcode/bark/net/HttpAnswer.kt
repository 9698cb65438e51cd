package agency.uxcode.bark.net

/**
 * The outcome of one request: the HTTP status and the body text.
 */
internal data class HttpAnswer(val status: Int, val body: String)
