package agency.uxcode.bark.net

/**
 * A live gateway connection carrying text frames.
 */
interface GatewaySocket {
    /**
     * Sends [text] as one text frame and reports the outcome as a flag.
     */
    suspend fun send(text: String): Boolean

    /** The next inbound text frame, or null when the socket closed. */
    suspend fun receive(): String?

    fun close()

    /** The close code of the connection. */
    fun closeCode(): Int
}
