package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.R
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/**
 * Шрифты приложения: статические файлы Inter, по одному на начертание.
 */
object BarkFont {
    /**
     * Тип для текстов и меток: регулярное начертание и Medium.
     */
    val text = FontFamily(
        Font(R.font.inter_regular, FontWeight.Normal),
        Font(R.font.inter_medium, FontWeight.Medium),
    )

    /**
     * Тип для крупных надписей: Inter Display, Medium и Bold.
     */
    val display = FontFamily(
        Font(R.font.inter_display_medium, FontWeight.Medium),
        Font(R.font.inter_display_bold, FontWeight.Bold),
    )

    /** Табличные цифры там, где цифры встают столбиком. */
    const val TABULAR_NUMBERS = "tnum"
}
