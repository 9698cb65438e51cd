/*
 * Per-Uri queries for name, size and type plus stream opening; null results mean unavailable, and
 * opening may throw IOException.
 */
package agency.uxcode.bark.share

import android.net.Uri

import java.io.IOException
import java.io.InputStream

/** Абстракция доступа к содержимому Uri */
interface ЧужиеФайлы {
    fun имя(адрес: Uri): String?

    @Throws(IOException::class)
    fun открыть(адрес: Uri): InputStream?

    fun размер(адрес: Uri): Long?
    fun тип(адрес: Uri): String?
}
