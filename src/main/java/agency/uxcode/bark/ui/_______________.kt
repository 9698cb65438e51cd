package agency.uxcode.bark.ui

import android.graphics.Bitmap

/**
 * Preview kinds; a Ролик without кадр shows an icon and its duration.
 */
sealed class ВложениеКПоказу {
    data class Ролик(val кадр: Bitmap?, val миллисекунды: Int) : ВложениеКПоказу()
    data class Снимок(val кадры: List<ByteArray>) : ВложениеКПоказу()
    data class Файл(val имя: String, val размер: Int) : ВложениеКПоказу()
}
