package agency.uxcode.bark.share

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.system.Os
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * [ЧужиеФайлы] над [ContentResolver] — читает содержимое по `content://` адресу.
 *
 * Имя, размер и тип берутся через [ContentResolver]. Узнать, что открыли свой файл, можно
 * только по уже открытому дескриптору. Поэтому [открыть] сначала открывает дескриптор,
 * узнаёт его настоящий путь через [путьОткрытого] и, если путь лежит в одной из [своиПапки],
 * закрывает дескриптор и отказывает. Если путь узнать не удалось, сверка пропускается.
 */
class ЧужиеФайлыСистемы(
    private val resolver: ContentResolver,
    private val своиПапки: List<File> = emptyList(),
    private val путьОткрытого: (ParcelFileDescriptor) -> String? = ::настоящийПуть,
) : ЧужиеФайлы {

    override fun имя(адрес: Uri): String? =
        колонка(адрес, OpenableColumns.DISPLAY_NAME) { курсор, индекс -> курсор.getString(индекс) }

    override fun размер(адрес: Uri): Long? =
        колонка(адрес, OpenableColumns.SIZE) { курсор, индекс ->
            if (курсор.isNull(индекс)) {
                null
            } else {
                val размер = курсор.getLong(индекс)
                if (размер >= 0) размер else null
            }
        }

    override fun тип(адрес: Uri): String? = resolver.getType(адрес)

    @Throws(IOException::class)
    override fun открыть(адрес: Uri): InputStream? {
        val открытый = resolver.openAssetFileDescriptor(адрес, "r") ?: return null
        val настоящийПуть = runCatching { путьОткрытого(открытый.parcelFileDescriptor) }.getOrNull()
        if (настоящийПуть != null && СвоиПапки.внутри(настоящийПуть, своиПапки)) {
            открытый.close()
            throw SecurityException("адрес ведёт в папку самого приложения")
        }
        return открытый.createInputStream()
    }

    private fun <T> колонка(
        адрес: Uri,
        имя: String,
        прочитать: (Cursor, Int) -> T?,
    ): T? = runCatching {
        resolver.query(адрес, arrayOf(имя), null, null, null)?.use { курсор ->
            val индекс = курсор.getColumnIndex(имя)
            if (индекс < 0 || !курсор.moveToFirst()) null else прочитать(курсор, индекс)
        }
    }.getOrNull()

    companion object {
        /**
         * Настоящий путь открытого файла — через `readlink` по дескриптору в `/proc/self/fd/`;
         * при ошибке — null.
         */
        fun настоящийПуть(открытый: ParcelFileDescriptor): String? =
            runCatching { Os.readlink("/proc/self/fd/${открытый.fd}") }.getOrNull()
    }
}
