package agency.uxcode.bark.ui.ds

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Icon size scale in text units: 16sp small glyphs, 20sp inline glyphs, 24sp controls, 40sp
 * heroes. [dp] converts the size with the current density.
 */
enum class BarkIconSize(val text: TextUnit) {
    Glyph(16.sp), Inline(20.sp), Control(24.sp), Hero(40.sp);

    /**
     * toDp() on an sp value applies font scale too, so icons follow the user's text size.
     */
    val dp: Dp @Composable get() = with(LocalDensity.current) { text.toDp() }
}
