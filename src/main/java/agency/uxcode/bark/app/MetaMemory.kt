package agency.uxcode.bark.app

/**
 * Хранилище строковых значений по ключу: чтение и запись.
 */
interface MetaMemory {
    /**
     * Suspending, so call from a coroutine; storage access may suspend.
     */
    suspend fun get(key: String): String?
    suspend fun put(key: String, value: String)
}
