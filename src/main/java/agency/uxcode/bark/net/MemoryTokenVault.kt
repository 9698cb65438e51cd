/*
 * Keeps the refresh token and account snapshot in two instance fields, so they last only as long
 * as this object.
 */
package agency.uxcode.bark.net

/** Хранилище в памяти. */
class MemoryTokenVault(
    private var value: String? = null,
    private var snapshot: String? = null,
) : TokenVault {
    override fun readRefreshToken(): String? = value
    /**
     * Each write replaces the stored token; passing null clears it, so the next read returns null.
     */
    override fun writeRefreshToken(value: String?) { this.value = value }
    override fun readAccountSnapshot(): String? = snapshot
    override fun writeAccountSnapshot(value: String?) { snapshot = value }
}
