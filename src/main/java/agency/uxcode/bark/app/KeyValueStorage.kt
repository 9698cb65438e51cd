package agency.uxcode.bark.app

/**
 * Key-value string storage. Writing a null value removes the key.
 */
interface ПамятьРассказа {
    fun строка(ключ: String): String?
    fun записать(ключ: String, значение: String?)
}

/** Прежнее имя [ПамятьРассказа]. */
typealias KeyValueStorage = ПамятьРассказа
