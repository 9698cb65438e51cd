package agency.uxcode.bark.net

/**
 * Хранилище refresh-токена и слепка аккаунта.
 */
interface TokenVault {
    /** Сериализованный слепок аккаунта; null — слепка нет. */
    fun readAccountSnapshot(): String?
    fun readRefreshToken(): String?

    fun writeAccountSnapshot(value: String?)
    /**
     * Both writers accept null, matching readers that may return null.
     */
    fun writeRefreshToken(value: String?)
}
