/*
 * Supplies the app's color tokens. Some are fixed colors that can be read anywhere. The rest are
 * composable getters that read the current MaterialTheme color scheme, so they must be read inside
 * composition and follow whichever scheme is active. Darkness is judged from background luminance.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Цветовые токены: постоянные цвета и цвета, взятые из активной `MaterialTheme`.
 */
object BarkColors {
    /**
     * Camera screen colors stay fixed in both light and dark schemes.
     */
    val cameraBackdrop = Color(0xFF0A0D14)
    val onCamera = Color.White
    /** Подтверждение. */
    val accept = Color(0xFF1FC16B)
    /** Полупрозрачное затемнение. */
    val overlay = Color(0xFF0A0D14).copy(alpha = 0.48f)
    /**
     * Same opaque value as cameraBackdrop and the unfaded base of overlay.
     */
    val onSolidFill = Color(0xFF0A0D14)

    val bg: Color @Composable get() = MaterialTheme.colorScheme.background
    val surface: Color @Composable get() = MaterialTheme.colorScheme.surface
    val textStrong: Color @Composable get() = MaterialTheme.colorScheme.onSurface
    val textSub: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
    val stroke: Color @Composable get() = MaterialTheme.colorScheme.outline
    val primary: Color @Composable get() = MaterialTheme.colorScheme.primary
    /** Акцент: в тёмной схеме — `blue400`, иначе `primary`. */
    val accent: Color @Composable get() = when {
        // Repeats the тёмная test, where luminance below 0.5 counts as dark: a background at 0.02
        // picks blue400, one at 0.9 picks primary.
        MaterialTheme.colorScheme.background.luminance() < 0.5f -> Bark.Palette.blue400
        else -> MaterialTheme.colorScheme.primary
    }

    /** Тёмная ли активная схема (по яркости `background`). */
    val тёмная: Boolean @Composable get() =
        MaterialTheme.colorScheme.background.luminance() < 0.5f

    /**
     * Swaps neutral700 in dark schemes for neutral100 in light ones.
     */
    val plate: Color @Composable get() = when {
        тёмная -> Bark.Palette.neutral700
        else -> Bark.Palette.neutral100
    }
    /** Текст на сплошной заливке primary. */
    val onPrimary: Color @Composable get() = MaterialTheme.colorScheme.onPrimary
    val error: Color @Composable get() = MaterialTheme.colorScheme.error
    val bubbleMine: Color @Composable get() = MaterialTheme.colorScheme.primaryContainer
    /**
     * Resolves to the same color as surface.
     */
    val bubbleTheirs: Color @Composable get() = MaterialTheme.colorScheme.surface
}
