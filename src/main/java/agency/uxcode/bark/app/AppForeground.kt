package agency.uxcode.bark.app

/**
 * Виден ли сейчас интерфейс приложения. Флаг читается из разных потоков.
 */
object AppForeground {
    @Volatile var isVisible = false
}
