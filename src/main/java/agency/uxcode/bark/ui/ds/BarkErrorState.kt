/*
 * Renders a centred failure message: an icon, a heading, an optional explanation and an optional
 * retry button. The offline flag switches the icon, its tint and the explanation together,
 * replacing detail with a fixed no-connection line.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * Загрузка не удалась: что не приехало, почему и кнопка «Повторить».
 * Вместо заголовка [title] экран может дать [what] — что грузили.
 */
@Composable
fun BarkErrorState(
    title: String? = null,
    detail: String? = null,
    modifier: Modifier = Modifier,
    offline: Boolean = false,
    onRetry: (() -> Unit)? = null,
    what: String? = null,
) {
    // Heading order is title, then what, then the bare default: with title null and what = "X",
    // the heading reads "Не получилось загрузить X".
    val заголовок = title ?: what?.let { "Не получилось загрузить $it" } ?: "Не получилось"
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Bark.Space.sectionGap),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        BarkIconView(
            if (offline) BarkIcon.Offline else BarkIcon.WarningFilled,
            size = BarkIconSize.Hero,
            tint = if (offline) BarkColors.textSub else Bark.Tone.Warning.text,
        )
        Text(заголовок, style = BarkText.subtitle, color = BarkColors.textStrong, textAlign = TextAlign.Center)
        // When offline, any detail passed in is discarded; when online, a null detail shows no
        // explanation line.
        val пояснение = if (offline) "Нет связи. Повторите, когда она появится." else detail
        пояснение?.let {
            Text(it, style = BarkText.body, color = BarkColors.textSub, textAlign = TextAlign.Center)
        }
        // Without onRetry no button is drawn, so a caller with nothing to retry passes null.
        onRetry?.let {
            BarkButton("Повторить", kind = BarkButtonKind.Stroke, icon = BarkIcon.Retry, onClick = it)
        }
    }
}
