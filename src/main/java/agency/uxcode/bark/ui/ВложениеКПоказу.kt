package agency.uxcode.bark.ui

import android.graphics.Bitmap

/**
 * Exhaustive `when` over this interface must handle Ролик, Снимок and Файл.
 */
sealed interface ВложениеКПоказу {
    /* Равенство и хэш — по ссылке на объект. */
    data class Ролик(
        val байты: ByteArray, val кадр: Bitmap?, val миллисекунды: Int,
    ) : ВложениеКПоказу {
        /**
         * Two Ролик with identical bytes and duration are unequal, and so is a copy() of one.
         */
        override fun equals(other: Any?) = this === other
        override fun hashCode() = System.identityHashCode(this)
    }
    /* Равенство и хэш — по ссылке на объект. */
    data class Снимок(
        val кадры: List<ByteArray>,
    ) : ВложениеКПоказу {
        override fun equals(other: Any?) = this === other
        override fun hashCode() = System.identityHashCode(this)
    }
    /**
     * Файл keeps generated value equality: same имя and размер means equal.
     */
    data class Файл(val имя: String, val размер: Int) : ВложениеКПоказу
}
