package agency.uxcode.bark.app

import java.io.File

/** Состояние поиска и загрузки нового выпуска. */
sealed interface WhatsNewStatus {
    /** Нового выпуска нет. */
    object NoneStatus : WhatsNewStatus {
        /**
         * There is a single instance and equality is identity, so a fixed hash stays consistent
         * with it.
         */
        override fun hashCode(): Int = 1011530741

        override fun toString(): String = "Нет"
    }

    /** Найден новый выпуск. */
    data class Found(val выпуск: VersionRecord) : WhatsNewStatus {
        override fun toString(): String = "Найдено(выпуск=$выпуск)"
    }

    /** Идёт загрузка; [доля] — доля загруженного. */
    data class Downloading(val доля: Double) : WhatsNewStatus {
        override fun toString(): String = "Качается(доля=$доля)"
    }

    /** Выпуск загружен в [файл]. */
    data class Ready(
        val выпуск: VersionRecord,
        val файл: File,
    ) : WhatsNewStatus {
        override fun toString(): String = "Готово(выпуск=$выпуск, файл=$файл)"
    }
}
