/*
 * Holds an element's bottom edge as Compose state that only отметить, from root position plus
 * scroll, and снять, which resets it to null, can change.
 */
package agency.uxcode.bark.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import kotlin.math.roundToInt

class ГлавныеКнопки {
    var низ: Int? by mutableStateOf(null)
        private set

    /* Нижний край элемента в координатах корня плюс величина прокрутки. */
    fun отметить(место: LayoutCoordinates, прокручено: Int) {
        // Example: y 100.4 plus height 50 plus scroll 20 gives 170.4, stored as 170.
        низ = (место.positionInRoot().y + место.size.height + прокручено).roundToInt()
    }

    fun снять() {
        низ = null
    }
}

enum class СлойПереписки { Пересылка, ЧтоСделать, Вложения, Поиск, Правка, Ответ }
