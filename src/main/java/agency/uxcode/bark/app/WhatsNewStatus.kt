package agency.uxcode.bark.app

import java.io.File

/** Состояние поиска и загрузки нового выпуска. */
sealed interface СостояниеОбновления {
    /** Нового выпуска нет. */
    object Нет : СостояниеОбновления {
        /**
         * There is a single instance and equality is identity, so a fixed hash stays consistent
         * with it.
         */
        override fun hashCode(): Int = 1011530741

        override fun toString(): String = "Нет"
    }

    /** Найден новый выпуск. */
    data class Найдено(val выпуск: VersionRecord) : СостояниеОбновления {
        override fun toString(): String = "Найдено(выпуск=$выпуск)"
    }

    /** Идёт загрузка; [доля] — доля загруженного. */
    data class Качается(val доля: Double) : СостояниеОбновления {
        override fun toString(): String = "Качается(доля=$доля)"
    }

    /** Выпуск загружен в [файл]. */
    data class Готово(
        val выпуск: VersionRecord,
        val файл: File,
    ) : СостояниеОбновления {
        override fun toString(): String = "Готово(выпуск=$выпуск, файл=$файл)"
    }
}
