package agency.uxcode.bark.diag

import agency.uxcode.bark.net.BarkError
import android.content.Context
import java.io.File
import java.time.Instant
import java.util.concurrent.Executors

/**
 * Локальный журнал диагностики: файл в приватном хранилище приложения.
 *
 * Длинные номера (шесть цифр и больше) в строках заменяются на «…» и
 * две последние цифры, а суммы пишутся границами, а не в копейках.
 */
object DiagLog {
    private const val ФАЙЛ = "bark.log"
    private const val СТРОК_СЛЕДА = 30

    /** Больше — старый файл затирается, чтобы не расти вечно. */
    const val ПОТОЛОК_БАЙТ = 200L * 1024

    @Volatile private var каталог: File? = null

    /** Писарь один-единственный: так строки ложатся по порядку и без гонок. */
    private val писарь = Executors.newSingleThreadExecutor()

    /** Шесть и более цифр подряд — от них остаются только две последние. */
    private val ЦИФРЫ = Regex("""\d{6,}""")

    /** Зовётся при старте. Всё, что пишется до этого, молча теряется. */
    fun start(context: Context) {
        // If mkdirs fails, later writes fail inside runCatching and are silently dropped.
        каталог = File(context.filesDir, "diag").apply { mkdirs() }
    }

    /** Пишет строку. Безучастно до [start], не роняет, не бросает. */
    fun write(message: String) {
        val папка = каталог ?: return
        писарь.execute {
            runCatching {
                val файл = File(папка, ФАЙЛ)
                // The size is checked before appending, so the file may exceed the cap by one line
                // before it is emptied.
                if (файл.length() > ПОТОЛОК_БАЙТ) файл.writeText("")
                файл.appendText("${Instant.now()} ${замаскировать(message)}\n")
            }
            // Ошибки записи глотаем: журнал не должен ронять приложение.
        }
    }

    /** Содержимое журнала; пусто, если файла нет или он не читается. */
    fun read(): String =
        каталог?.let { runCatching { File(it, ФАЙЛ).readText() }.getOrNull() }.orEmpty()

    /** Размер файла журнала в байтах. */
    fun usedBytes(): Long =
        каталог?.let { File(it, ФАЙЛ).length() } ?: 0L

    /** Стирает файл журнала. */
    fun reset() {
        // Queued on the writer, so the delete runs after writes already submitted.
        val папка = каталог ?: return
        писарь.execute {
            runCatching { File(папка, ФАЙЛ).delete() }
        }
    }

    /** Ставит обработчик необработанных исключений: след падения, урезанный
     *  до [СТРОК_СЛЕДА] строк, дописывается в журнал сразу, в потоке падения;
     *  потом — штатный обработчик, чтобы приложение закрылось, как закрывалось. */
    fun catchCrashes() {
        // Each call wraps whatever handler is current, so repeated calls log a crash once per
        // call.
        val штатный = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { поток, сбой ->
            runCatching {
                val папка = каталог
                if (папка != null) {
                    val файл = File(папка, ФАЙЛ)
                    val след = сбой.stackTraceToString().lineSequence()
                        .take(СТРОК_СЛЕДА)
                        .joinToString("\n")
                    // Written directly in the crashing thread, because a queued write may never
                    // run before the process ends. The size cap is not checked here.
                    файл.appendText(
                        "${Instant.now()} [Падение] поток ${поток.name}\n" + замаскировать(след) + "\n")
                }
            }
            // This is outside runCatching, so the previous handler runs even if logging failed.
            штатный?.uncaughtException(поток, сбой)
        }
    }

    /**
     * Example: "card 12345678" becomes "card …78". A five-digit run stays as it is.
     */
    fun замаскировать(текст: String): String =
        ЦИФРЫ.replace(текст) { "…${it.value.takeLast(2)}" }

    /**
     * Сумма в копейках превращается в грубую границу в рублях,
     * точное число в журнал не попадает.
     */
    fun money(kopecks: Long?): String {
        // The sign is dropped and the division truncates: -15050 kopecks gives 150, logged as
        // "сотни".
        val целых = kopecks?.let { kotlin.math.abs(it) / 100 } ?: return "—"
        return when (целых) {
            0L -> "0"
            in 1..99         -> "до сотни"
            in 100..999      -> "сотни"
            in 1_000..9_999  -> "тысячи"
            in 10_000..99_999 -> "десятки тысяч"
            else -> "сотни тысяч и выше"
        }
    }

    /** Первые восемь символов идентификатора. */
    fun short(id: String?): String = id?.take(8) ?: "—"

    /** Короткая причина сбоя для журнала: у [BarkError] — код, HTTP-статус
     *  и непустое сообщение, у прочих — только имя класса. */
    fun причина(сбой: Throwable): String = when (сбой) {
        is BarkError -> listOf(
            сбой.code,
            сбой.httpStatus?.toString(),
            сбой.message?.takeIf { it.isNotBlank() },
        ).filterNotNull().joinToString(" · ")
        else -> сбой.javaClass.simpleName
    }
}
