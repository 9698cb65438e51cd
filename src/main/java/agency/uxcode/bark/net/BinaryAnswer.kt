package agency.uxcode.bark.net

/**
 * A raw answer from the server for binary routes: a 2xx status carries the
 * file in [bytes], a non-2xx one is described by [text].
 */
data class BinaryAnswer(
    val status: Int,
    val bytes: ByteArray,
    /**
     * The decoded body for a non-2xx answer (empty for a 2xx file); can be
     * parsed with [BarkError.fromEnvelope].
     */
    val text: String = "",
) {
    /**
     * Equality and the hash use status and the byte content only. text takes no part in either.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is BinaryAnswer && status == other.status && bytes.contentEquals(other.bytes))
    override fun hashCode(): Int = 31 * status + bytes.contentHashCode()
}
