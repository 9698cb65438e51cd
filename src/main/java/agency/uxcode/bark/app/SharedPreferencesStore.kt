/*
 * Reads and writes strings through SharedPreferences, returning null for keys that are absent.
 */
package agency.uxcode.bark.app

import android.content.SharedPreferences

/** [ПамятьРассказа] backed by [SharedPreferences]. */
class ПамятьНастроек(private val настройки: SharedPreferences) : ПамятьРассказа {
    override fun строка(ключ: String): String? = настройки.getString(ключ, null)
    override fun записать(ключ: String, значение: String?) {
        // The final apply() updates memory at once and writes to disk asynchronously, without
        // reporting failure.
        настройки.edit().apply {
            if (значение == null) remove(ключ) else putString(ключ, значение)
        }.apply()
    }
}
