/*
 * Документ carries a name with one byte array; Снимки carries a list of arrays.
 */
package agency.uxcode.bark.share

sealed interface ДляОтправки {
    class Документ(val имя: String, val байты: ByteArray) : ДляОтправки
    class Снимки(val кадры: List<ByteArray>) : ДляОтправки
}
