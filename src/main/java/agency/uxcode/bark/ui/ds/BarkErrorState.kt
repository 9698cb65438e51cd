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
 * Заголовок экраны называют title / text, либо дают [what] — что грузили; причину —
 * detail / reason / raw / description / problem / message; повтор — onRetry / onAction.
 * [message] — причина, если заголовок уже дан, иначе сам заголовок.
 */
@Composable
fun BarkErrorState(
    title: String? = null,
    detail: String? = null,
    modifier: Modifier = Modifier,
    offline: Boolean = false,
    onRetry: (() -> Unit)? = null,
    text: String? = null,
    what: String? = null,
    message: String? = null,
    reason: String? = null,
    raw: String? = null,
    description: String? = null,
    problem: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val заданный = title ?: text ?: what?.let { "Не получилось загрузить $it" }
    val заголовок = заданный ?: message ?: "Не получилось"
    val причина = detail ?: reason ?: raw ?: description ?: problem ?: message.takeIf { заданный != null }
    val повтор = onRetry ?: onAction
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
        val пояснение = if (offline) "Нет связи. Повторите, когда она появится." else причина
        пояснение?.let {
            Text(it, style = BarkText.body, color = BarkColors.textSub, textAlign = TextAlign.Center)
        }
        повтор?.let {
            BarkButton("Повторить", kind = BarkButtonKind.Stroke, icon = BarkIcon.Retry, onClick = it)
        }
    }
}
