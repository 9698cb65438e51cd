package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkText
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Entry point to the Bark design system for Compose.
 *
 * Maps the Bark palette ([Bark.Palette]), type scale ([BarkText]) and corner
 * radii ([Bark.Radius]) onto Material 3 (`MaterialTheme`) so plain Material
 * widgets inherit them. The dark scheme is used when [forceDark] is set or the
 * system is in dark mode.
 */
@Composable
fun BarkTheme(forceDark: Boolean = false, content: @Composable () -> Unit) {
    // Setting forceDark can only switch dark on. When it is false the system setting decides, so
    // nothing here forces the light scheme.
    val dark = forceDark || isSystemInDarkTheme()
    // The schemes, shapes and typography are top-level vals built once, so every recomposition
    // passes the same instances.
    MaterialTheme(
        colorScheme = if (dark) Dark else Light,
        shapes = BarkShapes,
        typography = BarkTypography,
        content = content,
    )
}

// Material 3 roles mapped onto the Bark neutral/semantic palette. Anything not
// set explicitly falls back to Material's defaults.
private val Light = lightColorScheme(
    primary = Bark.Palette.blue500,
    onPrimary = Bark.Palette.neutral0,
    primaryContainer = Bark.Palette.blue200,
    onPrimaryContainer = Bark.Palette.neutral950,
    background = Bark.Palette.neutral50,
    onBackground = Bark.Palette.neutral950,
    surface = Bark.Palette.neutral0,
    onSurface = Bark.Palette.neutral950,
    onSurfaceVariant = Bark.Palette.neutral600,
    error = Bark.Palette.red500,
    onError = Bark.Palette.neutral0,
    outline = Bark.Palette.neutral300,
)

/**
 * Primary, onPrimary, error and onError are the same as in Light. Only the containers,
 * backgrounds, surfaces and outline differ, so a change to a shared role must be made in both
 * schemes.
 */
private val Dark = darkColorScheme(
    primary = Bark.Palette.blue500,
    onPrimary = Bark.Palette.neutral0,
    primaryContainer = Bark.Palette.blue950,
    onPrimaryContainer = Bark.Palette.neutral0,
    background = Bark.Palette.neutral900,
    onBackground = Bark.Palette.neutral0,
    surface = Bark.Palette.neutral950,
    onSurface = Bark.Palette.neutral0,
    onSurfaceVariant = Bark.Palette.neutral400,
    error = Bark.Palette.red500,
    onError = Bark.Palette.neutral0,
    outline = Bark.Palette.neutral700,
)

// Material's type roles mapped onto the Bark scale.
private val BarkTypography = Typography(
    displayLarge = BarkText.balance,
    displayMedium = BarkText.amountHero,
    displaySmall = BarkText.amount,
    headlineLarge = BarkText.title,
    headlineMedium = BarkText.subtitle,
    headlineSmall = BarkText.subtitle,
    titleLarge = BarkText.label,
    titleMedium = BarkText.action,
    titleSmall = BarkText.value,
    bodyLarge = BarkText.body,
    bodyMedium = BarkText.caption,
    bodySmall = BarkText.caption,
    labelLarge = BarkText.value,
    labelMedium = BarkText.value,
    labelSmall = BarkText.caption,
)

/**
 * Material widgets take their corners from the slot their defaults name, not from the Bark radius
 * whose name matches.
 */
private val BarkShapes = Shapes(
    extraSmall = RoundedCornerShape(Bark.Radius.chip),
    small = RoundedCornerShape(Bark.Radius.control),
    medium = RoundedCornerShape(Bark.Radius.dialog),
    large = RoundedCornerShape(Bark.Radius.card),
    extraLarge = RoundedCornerShape(Bark.Radius.sheet),
)
