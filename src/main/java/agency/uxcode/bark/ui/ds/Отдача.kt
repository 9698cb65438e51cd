/*
 * Maps three feedback kinds to haptic constants on a View. On API 30 and later it uses the newer
 * constants, and on older devices it uses fallbacks. rememberОтдача creates one instance for each
 * current composition view.
 */
package agency.uxcode.bark.ui.ds

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/** The name some screens use for [Отдача]. */
typealias HapticFeedbackHelper = Отдача

class Отдача(private val view: View) {

    fun принято() {
        performHaptic(HapticFeedbackConstants.CONFIRM, HapticFeedbackConstants.KEYBOARD_TAP)
    }

    fun отказ() {
        performHaptic(HapticFeedbackConstants.REJECT, HapticFeedbackConstants.LONG_PRESS)
    }

    fun нажатие() {
        performHaptic(HapticFeedbackConstants.CLOCK_TICK, HapticFeedbackConstants.CLOCK_TICK)
    }

    // CONFIRM and REJECT exist only from API 30, older devices get the fallback.
    private fun performHaptic(newConstant: Int, fallbackConstant: Int) {
        // For example, отказ gives REJECT on API 30 and LONG_PRESS on API 29.
        val constant = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            newConstant
        } else {
            fallbackConstant
        }
        view.performHapticFeedback(constant)
    }
}

@Composable
fun rememberОтдача(): Отдача {
    val view = LocalView.current
    // Keyed on the view, so a new View produces a fresh instance rather than one holding the old
    // view.
    return remember(view) { Отдача(view) }
}
