package agency.uxcode.bark.net

/**
 * The outcome of one request: the HTTP status and the body text.
 */
data class HttpAnswer(val status: Int, val body: String)
