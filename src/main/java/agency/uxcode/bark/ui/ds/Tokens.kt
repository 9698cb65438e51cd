package agency.uxcode.bark.ui.ds

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

/** Разрешено ли движение (анимации) в этом поддереве; по умолчанию — да. */
val LocalДвижение: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }

/**
 * Идут ли анимации: локальный флаг [LocalДвижение] и системный масштаб длительности анимаций
 * (0 — анимации отключены). Если настройку прочитать не удалось — считаем, что движение есть.
 */
@Composable
fun движениеИдёт(): Boolean {
    // A disabled local flag returns before the system setting is read.
    if (!LocalДвижение.current) return false
    val context = LocalContext.current
    // Read once per context and not refreshed. Only a scale of exactly 0 turns motion off; a
    // missing key or failed read means motion is on.
    return remember(context) {
        runCatching {
            Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1.0f) != 0.0f
        }.getOrDefault(true)
    }
}
