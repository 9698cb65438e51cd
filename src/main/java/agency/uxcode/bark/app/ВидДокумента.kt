package agency.uxcode.bark.app

/**
 * Вид документа по первым байтам файла: "pdf", "jpg", "png" или "webp" — расширение, под
 * которым он уйдёт. null — вид не из принимаемых.
 */
fun видДокумента(байты: ByteArray): String? {
    fun начинаетсяС(вПозиции: Int, вид: String) =
        байты.size >= вПозиции + вид.length &&
            вид.indices.all { байты[вПозиции + it] == вид[it].code.toByte() }
    return when {
        начинаетсяС(0, "%PDF-") -> "pdf"
        байты.size >= 3 && байты[0] == 0xFF.toByte() && байты[1] == 0xD8.toByte() && байты[2] == 0xFF.toByte() -> "jpg"
        начинаетсяС(0, "\u0089PNG") -> "png"
        начинаетсяС(0, "RIFF") && начинаетсяС(8, "WEBP") -> "webp"
        else -> null
    }
}
