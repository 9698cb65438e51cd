package agency.uxcode.bark.ui.ds

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Design tokens for Bark: palette, tones, radii, strokes, elevation, hit targets, spacing and motion.
 */
object Bark {

    // =====================================================================
    // Palette — the neutral scale, then the chromatic families, then the
    // remaining accents.
    // =====================================================================
    object Palette {

        // neutral ramp — white → near-black
        val neutral0 = Color(0xFFFFFFFF)
        val neutral50 = Color(0xFFF7F7F7)
        val neutral100 = Color(0xFFF0F0F0)
        val neutral200 = Color(0xFFEBEBEB)
        val neutral300 = Color(0xFFD1D1D1)
        val neutral400 = Color(0xFFA3A3A3)
        val neutral500 = Color(0xFF7B7B7B)
        val neutral600 = Color(0xFF5C5C5C)
        val neutral700 = Color(0xFF333333)
        val neutral900 = Color(0xFF1C1C1C)
        val neutral950 = Color(0xFF171717)

        // blue
        val blue500 = Color(0xFF335CFF)
        val blue400 = Color(0xFF4D82FF)
        val blue950 = Color(0xFF122368)
        val blue200 = Color(0xFFC0D5FF)

        // red
        val red500 = Color(0xFFFB3748)
        val red950 = Color(0xFF681219)
        val red200 = Color(0xFFFFC0C5)

        // green
        val green500 = Color(0xFF1FC16B)
        val green950 = Color(0xFF0B4627)
        val green200 = Color(0xFFC2F5DA)

        // orange
        val orange500 = Color(0xFFFA7319)
        val orange950 = Color(0xFF71330A)
        val orange200 = Color(0xFFFFD9C0)

        // yellow
        val yellow500 = Color(0xFFF6B51E)
        val yellow950 = Color(0xFF624C18)
        val yellow200 = Color(0xFFFFECC0)

        // other accents
        val purple200 = Color(0xFFCAC0FF)
        val purple950 = Color(0xFF351A75)
        val sky200 = Color(0xFFC0EAFF)
        val sky950 = Color(0xFF124B68)
        val pink200 = Color(0xFFFFC0DF)
        val pink950 = Color(0xFF68123D)
        val teal200 = Color(0xFFC2F5EE)
        val teal950 = Color(0xFF0B463E)
    }

    // =====================================================================
    // Tones — semantic meaning. Each has a deep `text` and a soft `fill`.
    // =====================================================================
    enum class Tone {
        /**
         * Both `when` blocks below are exhaustive with no else branch, so a new entry will not
         * compile until it gets both a text and a fill colour.
         */
        Faded, Information, Warning, Error, Success, Away;

        /** Foreground / icon colour for each tone. */
        val text: Color
            get() = when (this) {
                // Each tone pairs a 950-step text colour with the 200-step fill of the same
                // family. For example, Error draws red950 on red200. Faded is the exception, using
                // neutral700 on neutral200.
                Faded -> Palette.neutral700
                Information -> Palette.blue950
                Warning -> Palette.orange950
                Error -> Palette.red950
                Success -> Palette.green950
                Away -> Palette.yellow950
            }

        /** Soft background tint for each tone. */
        val fill: Color
            get() = when (this) {
                Faded -> Palette.neutral200
                Information -> Palette.blue200
                Warning -> Palette.orange200
                Error -> Palette.red200
                Success -> Palette.green200
                Away -> Palette.yellow200
            }
    }

    // =====================================================================
    // Corner radii and strokes
    // =====================================================================
    object Radius {
        val chip = 4.dp
        val control = 8.dp
        val compactCard = 10.dp
        val dialog = 12.dp
        val card = 16.dp
        val bubble = 18.dp
        val sheet = 20.dp
    }

    object Stroke {
        val hairline = 1.dp
        val focus = 2.dp
    }

    // =====================================================================
    // Elevation
    // =====================================================================
    object Тень {
        val карточка = 2.dp
        val кнопка = 3.dp
        val окно = 12.dp
    }

    // =====================================================================
    // Hit targets
    // =====================================================================
    object Hit {
        /**
         * Dp(56f) is the same value as 56.dp. Sizes rise from min to confirm, so every target here
         * is at least min.
         */
        val min = Dp(56f)
        val row = Dp(64f)
        val action = Dp(72f)
        val confirm = Dp(88f)
    }

    // =====================================================================
    // Spacing
    // =====================================================================
    object Space {
        val x1 = 4.dp
        val x2 = 8.dp
        val x3 = 12.dp
        val x4 = 16.dp
        val x5 = 20.dp
        val x6 = 24.dp
        val x8 = 32.dp
        val x10 = 40.dp
        val x12 = 48.dp

        /**
         * These alias the scale steps above. Changing x5 also changes screenH, and changing x4
         * also changes cardPadding.
         */
        val screenH = x5
        val sectionGap = x6
        val cardPadding = x4
        val rowGap = x3
        val heroGap = x8
    }

    /** Motion durations (ms), the named spring curves and motion-aware resolvers. */
    object Движение {
        /**
         * Base durations in milliseconds. Read through мс(), they become 0 when движениеИдёт()
         * returns false, so the change happens at once.
         */
        const val ВЫБОР_МС = 150
        const val ПОДМЕНА_МС = 200
        const val ПРЕСС_МС = 75
        const val ШТОРКА_МС = 300
        const val ЭКРАН_МС = 500

        // Main arrival curve.
        val ПРИЛЁТ: SpringSpec<Float> = прилётДля<Float>()

        // Stiffer, less damped spring for a short push.
        val ТОЛЧОК: SpringSpec<Float> = spring<Float>(dampingRatio = 0.6f, stiffness = 1500f)

        /**
         * Generic so the same arrival curve can animate values other than Float. ПРИЛЁТ is its
         * Float instance, so changing the damping or stiffness here changes both.
         */
        fun <T> прилётДля(): SpringSpec<T> = spring(dampingRatio = 0.72f, stiffness = 400f)

        /** Returns [ступень] when motion is enabled, otherwise 0. */
        @Composable
        fun мс(ступень: Int): Int = if (движениеИдёт()) ступень else 0

        /** Arrival spring when motion is enabled, otherwise an instant snap. */
        @Composable
        fun <T> прилёт(): FiniteAnimationSpec<T> = if (движениеИдёт()) прилётДля() else snap()

        /** Push spring when motion is enabled, otherwise an instant snap. */
        @Composable
        fun толчок(): FiniteAnimationSpec<Float> = if (движениеИдёт()) ТОЛЧОК else snap()
    }
}
