package agency.uxcode.bark.app

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Разбор списка изменений по версиям (json) и текста «что нового» на группы.
 */
object ЧтоНового {

    /**
     * Парсит json, вытаскивая массив записей под [линия]. Нераспознанные записи и записи,
     * версия которых не подходит под [ВЕРСИЯ], пропускаются; пустые пункты отбрасываются.
     * Результат отсортирован от новых версий к старым.
     */
    fun записи(файл: String, линия: String = ЛИНИЯ): List<ЗаписьВерсии> {
        val root = runCatching { формат.parseToJsonElement(файл).jsonObject }.getOrNull() ?: return emptyList()
        val slice = (root[""] as? JsonObject)?.get(линия) as? JsonArray ?: return emptyList()
        val entries = slice.mapNotNull { runCatching { формат.decodeFromJsonElement(ЗаписьВерсии.serializer(), it) }.getOrNull() }
        return entries
            .filter { it.версия.matches(ВЕРСИЯ) }
            .map { it.copy(новое = it.новое.filter(String::isNotBlank), исправлено = it.исправлено.filter(String::isNotBlank)) }
            .sortedWith { a, b -> сравнить(b.версия, a.версия) }
    }

    /**
     * Все записи с датой, версия которых <= [установлена]; порядок [записи] сохраняется.
     */
    fun историяДо(установлена: String, записи: List<ЗаписьВерсии>): List<ЗаписьВерсии> =
        записи.filter { it.дата != null && сравнить(it.версия, установлена) <= 0 }

    /**
     * Записи строго после [после] и до [до] включительно. Если [после] == null — только запись
     * ровно на версии [до].
     */
    fun между(после: String?, до: String, записи: List<ЗаписьВерсии>): List<ЗаписьВерсии> {
        return историяДо(до, записи).filter { entry ->
            if (после == null) сравнить(entry.версия, до) == 0 else сравнить(entry.версия, после) > 0
        }
    }

    /** новое и исправленное записи → до двух групп с заголовками; пустые группы опускаются. */
    fun группы(запись: ЗаписьВерсии): List<ГруппаИзменений> {
        val result = mutableListOf<ГруппаИзменений>()
        if (запись.новое.isNotEmpty()) result += ГруппаИзменений(НОВОЕ, запись.новое)
        if (запись.исправлено.isNotEmpty()) result += ГруппаИзменений(ИСПРАВЛЕНО, запись.исправлено)
        return result
    }

    /**
     * Разбирает текст на группы: строка [НОВОЕ] или [ИСПРАВЛЕНО] (с двоеточием или без) начинает
     * группу, остальные непустые строки — её пункты. Пункты до первого заголовка попадают в
     * группу без заголовка. Группы без пунктов отбрасываются.
     */
    fun разобрать(текст: String?): List<ГруппаИзменений> {
        if (текст == null) return emptyList()
        val result = mutableListOf<Pair<String?, MutableList<String>>>()
        for (line in текст.lines()) {
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue
            val title = trimmed.removeSuffix(":")
            when {
                title == НОВОЕ || title == ИСПРАВЛЕНО -> result += title to mutableListOf()
                else -> {
                    if (result.isEmpty()) result += null to mutableListOf()
                    val unmarked = trimmed.trimStart(*charArrayOf()).trim()
                    if (unmarked.isNotEmpty()) result[result.size - 1].second += unmarked
                }
            }
        }
        return result.filter { it.second.isNotEmpty() }.map { ChangeGroupOf(it) }
    }

    private fun ChangeGroupOf(pair: Pair<String?, MutableList<String>>): ГруппаИзменений =
        ГруппаИзменений(pair.first, pair.second)

    /** три части даты в обратном порядке через точку; null, если частей не три. */
    fun датаСловами(iso: String?): String? {
        if (iso == null) return null
        val parts = iso.split(*charArrayOf())
        return if (parts.size != 3) null else "${parts[2]}.${parts[1]}.${parts[0]}"
    }

    /** -1, если [а] старше [б]; 1, если новее; иначе 0. */
    fun сравнить(а: String, б: String): Int = when {
        AppState.isOlder(а, б) -> -1
        AppState.isOlder(б, а) -> 1
        else -> 0
    }

    private val формат = Json { ignoreUnknownKeys = true }

    const val ЛИНИЯ = "android"
    const val НОВОЕ = ""
    const val ИСПРАВЛЕНО = ""

    /** допустимый формат версии записи. */
    private val ВЕРСИЯ = "".toRegex()
}

/** Прежнее имя [ЧтоНового]. */
typealias Выпуск = ЧтоНового
