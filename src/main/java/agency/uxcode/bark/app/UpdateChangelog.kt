package agency.uxcode.bark.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Рассказ пользователю о том, что изменилось после обновления.
 *
 * Состояние — три значения: версия установленной сборки на последнем
 * запуске, версия предыдущей установки и флаг «о переходе уже рассказано».
 *
 * Если о прошлом переходе ещё не рассказано, новый диапазон начинается с прежнего
 * якоря, и пользователь увидит все пропущенные версии разом.
 */
class UpdateChangelog(
    private val память: KeyValueStorage,
    /** Записи о версиях. */
    val записи: List<ReleaseEntry>,
    /** Версия установленной сборки; null, если неизвестна. */
    val установлена: String?,
    /** Остались ли следы прежней установки, когда версия ещё не записана. */
    private val былиСледы: () -> Boolean,
) {
    /** Что рассказать пользователю: записи между прежней и текущей версией. */
    var рассказать: List<ReleaseEntry> by mutableStateOf(емуРассказать())
        private set

    /** Отметить запуск установленной версии и пересчитать, что рассказать. */
    fun отметитьЗапуск() {
        // A version that is unknown or not in the form of three numeric parts, such as "1.2" or
        // "1.2.3-beta", records nothing and leaves the current story unchanged.
        val текущая = установлена?.takeIf { ВЕРСИЯ.matches(it) } ?: return
        val прежнее = память.строка(ВЕРСИЯ_КЛЮЧ)

        if (прежнее == null) {
            // Версия ещё не записана: рассказывать, только если остались следы прежней установки.
            записать(текущая, прежняя = null, рассказано = !былиСледы())
        } else {
            // Equal versions fall through the when, so relaunching the same build keeps all three
            // stored values.
            val разница = Выпуск.сравнить(текущая, прежнее)
            when {
                // Переход на более старую версию: рассказывать нечего.
                разница < 0 -> записать(текущая, прежняя = null, рассказано = true)

                разница > 0 -> {
                    // Если о прошлом переходе ещё не рассказано, якорь остаётся прежним.
                    val нетВозврата = память.строка(РАССКАЗАНО_КЛЮЧ) == "1"
                    // If the last transition was already told, the range starts at the previous
                    // version. Otherwise it keeps the older anchor, so skipped versions add up.
                    val якорь = if (нетВозврата) прежнее else память.строка(ПРЕЖНЯЯ_КЛЮЧ)
                    записать(
                        версия = текущая,
                        прежняя = якорь,
                        // Пустой диапазон — рассказывать нечего.
                        рассказано = Выпуск.между(якорь, текущая, записи).isEmpty()
                    )
                }
            }
        }
        // Recomputed from storage rather than from the local values, so the story always matches
        // what was written.
        рассказать = емуРассказать()
    }

    /**
     * Отметить, что рассказ показан, если он относится к записанной версии.
     */
    fun показано() {
        if (рассказать.isEmpty()) return
        // The flag is set only when the shown story matches the one for the stored version.
        if (рассказать == емуРассказать()) {
            память.записать(РАССКАЗАНО_КЛЮЧ, "1")
        }
    }

    /** «Понятно»: отметить показ и скрыть рассказ. */
    fun понятно() {
        показано()
        // This hides the story even if the flag was not set, so it appears again on the next
        // construction.
        рассказать = emptyList()
    }

    /**
     * Экран «Что нового»: все записи до установленной версии.
     */
    fun история(): List<ReleaseEntry> {
        val текущая = установлена ?: return emptyList()
        return Выпуск.историяДо(текущая, записи)
    }

    /** Что рассказать по сохранённому состоянию: диапазон версий или ничего. */
    private fun емуРассказать(): List<ReleaseEntry> {
        val текущая = память.строка(ВЕРСИЯ_КЛЮЧ) ?: return emptyList()
        // Only "1" counts as told; a missing value or "0" means not told.
        if (память.строка(РАССКАЗАНО_КЛЮЧ) == "1") return emptyList()
        return Выпуск.между(память.строка(ПРЕЖНЯЯ_КЛЮЧ), текущая, записи)
    }

    private fun записать(версия: String, прежняя: String?, рассказано: Boolean) {
        память.записать(ВЕРСИЯ_КЛЮЧ, версия)
        память.записать(ПРЕЖНЯЯ_КЛЮЧ, прежняя)
        память.записать(РАССКАЗАНО_КЛЮЧ, if (рассказано) "1" else "0")
    }

    companion object {
        /** Заготовка: пустая история, память ничего не хранит. */
        fun пустой(): UpdateChangelog = UpdateChangelog(
            память = object : KeyValueStorage {
                // With nothing stored and no installed version, the story and the history are
                // always empty.
                override fun строка(ключ: String): String? = null
                override fun записать(ключ: String, значение: String?) = Unit
            },
            записи = emptyList(),
            установлена = null,
            былиСледы = { false },
        )

        // Ключи в памяти.
        private const val ВЕРСИЯ_КЛЮЧ = "версия"
        private const val ПРЕЖНЯЯ_КЛЮЧ = "прежняя"
        private const val РАССКАЗАНО_КЛЮЧ = "рассказано"
        const val ФАЙЛ = "bark.whats-new"

        private val ВЕРСИЯ = Regex("""^\d+\.\d+\.\d+$""")
    }
}

/** Имя, под которым [UpdateChangelog] знают приложение и экраны. */
typealias РассказОбОбновлении = UpdateChangelog
