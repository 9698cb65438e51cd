package agency.uxcode.bark.net

/**
 * Opens gateway sockets for a given url.
 */
interface GatewaySocketFactory {
    /**
     * The result is non-null, so a failed open cannot be reported as null.
     */
    suspend fun open(url: String): GatewaySocket
}
