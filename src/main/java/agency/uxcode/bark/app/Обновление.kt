package agency.uxcode.bark.app

import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.net.HttpTransport

import android.content.Context
import android.net.ConnectivityManager

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Тянет манифест обновлений и кеширует APK локально. На безлимитной сети [проверить]
 * сразу скачивает найденный выпуск, иначе ждёт явного [скачать].
 *
 * Прогресс и итоговая стадия отдаются наблюдаемым полем [состояние].
 */
class Обновление internal constructor(
    /** Куда складываем скачанный apk. */
    private val каталог: File,
    /** Наш versionCode — сверяем с «новее». */
    private val нашКод: Int,
    /** Безлимитна ли сеть сейчас — только тогда качаем сами. */
    private val безлимитнаяСеть: () -> Boolean,
    /** Транспорт для запросов; по умолчанию [ApiClient.transport]. */
    private val транспорт: () -> HttpTransport = { ApiClient.transport },
    private val сейчас: () -> Long = { System.currentTimeMillis() },
    /** По какому адресу спрашивать «есть ли новее». */
    private val адресМанифеста: String = АДРЕС_МАНИФЕСТА,
) {
    var состояние: СостояниеОбновления by mutableStateOf(СостояниеОбновления.Нет)
        private set

    private var последняяПроверка: Long? = null

    /**
     * Сходить за манифестом и понять, есть ли смысл качать. Уже скачанное с годным
     * хешом даёт сразу [СостояниеОбновления.Готово]. Между проверками держит паузу
     * [ПАУЗА_МЕЖДУ_ПРОВЕРКАМИ_МС]; [принудительно] паузу обходит.
     */
    suspend fun проверить(принудительно: Boolean = false) {
        if (состояние is СостояниеОбновления.Качается) return
        val когда = последняяПроверка
        if (!принудительно && когда != null && сейчас() - когда < ПАУЗА_МЕЖДУ_ПРОВЕРКАМИ_МС) return
        последняяПроверка = сейчас()
        val release = runCatching { забратьМанифест() }.getOrNull() ?: return
        if (release.versionCode <= нашКод) { состояние = СостояниеОбновления.Нет; return }

        val вКеше = файлВыпуска(release)
        if (вКеше.isFile && сходится(вКеше, release)) {
            состояние = СостояниеОбновления.Готово(release, вКеше); return
        }
        состояние = СостояниеОбновления.Найдено(release)
        // Качаем сами только на безлимитной сети — иначе ждём явного [скачать].
        if (!безлимитнаяСеть()) return
        скачать()
    }

    /** Качает уже найденный выпуск; действует только в состоянии [СостояниеОбновления.Найдено]. */
    suspend fun скачать() {
        val now = состояние as? СостояниеОбновления.Найдено ?: return
        val release = now.выпуск
        состояние = СостояниеОбновления.Качается(0.0)
        val вКеше = файлВыпуска(release)
        val code = runCatching {
            транспорт().downloadTo(адресФайла(release.url), вКеше) { p ->
                состояние = СостояниеОбновления.Качается(p)
            }
        }.getOrElse {
            вКеше.delete()
            состояние = СостояниеОбновления.Найдено(release)
            return
        }

        if (code in 200..299 && сходится(вКеше, release)) {
            // Свежий apk делает прошлые скачки лишними — убираем, чтобы не забивали диск.
            удалитьПрошлые(кроме = вКеше)
            состояние = СостояниеОбновления.Готово(release, вКеше)
        } else {
            // Поломанное не храним — следующий проход начнёт с нуля.
            вКеше.delete()
            состояние = СостояниеОбновления.Найдено(release)
        }
    }

    /** Пользователь сказал «позже» — прячем до следующей проверки. */
    fun отложить() { состояние = СостояниеОбновления.Нет }

    private suspend fun забратьМанифест(): ВыпускПриложения {
        val r = транспорт().send("GET", адресМанифеста, emptyMap(), null)
        if (r == null || r.status !in 200..299) throw IllegalStateException("манифест обновлений ответил ${r?.status}")
        return ApiClient.json.decodeFromString(ВыпускПриложения.serializer(), r.body)
    }

    /**
     * Адрес apk из манифеста: абсолютный берём как есть, относительный прилепляем
     * к каталогу манифеста.
     */
    private fun адресФайла(изМанифеста: String): String =
        if (изМанифеста.startsWith("http://") || изМанифеста.startsWith("https://")) {
            изМанифеста
        } else {
            адресМанифеста.substringBeforeLast('/') + "/" + изМанифеста.trimStart('/')
        }

    // versionCode в имени — файлы разных выпусков не путаются; старые убирает удалитьПрошлые.
    private fun файлВыпуска(выпуск: ВыпускПриложения): File =
        File(каталог, "Барк-${выпуск.versionCode}.apk")

    /** Проверяет файл: размер, если известен, и SHA-256, если задан. */
    private fun сходится(файл: File, выпуск: ВыпускПриложения): Boolean {
        if (!файл.isFile) return false
        if (выпуск.size > 0 && файл.length() != выпуск.size) return false
        if (выпуск.sha256.isBlank()) return true
        return отпечаток(файл).equals(выпуск.sha256, ignoreCase = true)
    }

    private fun отпечаток(файл: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(файл).use { поток ->
            val буфер = ByteArray(64 * 1024)
            while (true) {
                val n = поток.read(буфер)
                if (n <= 0) break
                digest.update(буфер, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun удалитьПрошлые(кроме: File) {
        каталог.listFiles()?.forEach { старый ->
            if (старый.name.startsWith("Барк-") && старый.name != кроме.name) старый.delete()
        }
    }

    companion object {
        const val АДРЕС_МАНИФЕСТА: String = "https://updates.example/app/android.json"

        /** Пауза между автоматическими проверками — час. */
        const val ПАУЗА_МЕЖДУ_ПРОВЕРКАМИ_МС: Long = 60 * 60 * 1000L

        /**
         * Можно ли сейчас качать без оглядки на мобильный трафик: активная сеть
         * не тарифицируется.
         */
        fun безлимитная(context: Context): Boolean {
            val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return false
            return !connectivity.isActiveNetworkMetered
        }
    }
}
