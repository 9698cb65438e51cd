package agency.uxcode.bark.app

// Сколько держится индикатор «печатает», мс.
private const val TYPING_TIMEOUT_MS = 6_000L
