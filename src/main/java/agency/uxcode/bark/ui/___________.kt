package agency.uxcode.bark.ui

/**
 * Private to this file; equal only when all three fields match.
 */
private data class ЗаходВАрхив(
    val слово: String,
    val смещение: Int,
    val попытка: Int,
)
