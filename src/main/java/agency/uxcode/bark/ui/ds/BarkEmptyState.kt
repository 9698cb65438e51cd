package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Экран, которому нечего показывать: картинка [art] (или иконка [icon]), заголовок, пояснение и
 * необязательное действие. Заголовок экраны называют title / heading / text / header / headline,
 * пояснение — body / hint / detail / message / description / supportingText / comment / sub,
 * картинку — art / illustration / artRes, действие — actionLabel / actionText / primary.
 */
@Composable
fun BarkEmptyState(
    title: String? = null,
    body: String? = null,
    modifier: Modifier = Modifier,
    art: BarkEmptyArt? = null,
    icon: BarkIcon? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    heading: String? = null,
    text: String? = null,
    header: String? = null,
    headline: String? = null,
    hint: String? = null,
    detail: String? = null,
    message: String? = null,
    description: String? = null,
    supportingText: String? = null,
    comment: String? = null,
    sub: String? = null,
    illustration: BarkEmptyArt? = null,
    artRes: BarkEmptyArt? = null,
    actionText: String? = null,
    primary: String? = null,
    onPrimary: (() -> Unit)? = null,
) {
    val заголовок = title ?: heading ?: text ?: header ?: headline
    val пояснение = body ?: hint ?: detail ?: message ?: description ?: supportingText ?: comment ?: sub
    val картинка = art ?: illustration ?: artRes
    val действие = actionLabel ?: actionText ?: primary
    val поДействию = onAction ?: onPrimary
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Bark.Space.sectionGap),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        when {
            картинка?.motion != null -> BarkEmptyMotionArt(картинка.motion, картинка.res)
            картинка != null -> Image(painterResource(картинка.res), null, Modifier.size(108.dp))
            icon != null -> BarkIconView(icon, size = BarkIconSize.Hero, tint = BarkColors.textSub)
        }
        заголовок?.let {
            Text(it, style = BarkText.subtitle, color = BarkColors.textStrong, textAlign = TextAlign.Center)
        }
        пояснение?.let {
            Text(it, style = BarkText.body, color = BarkColors.textSub, textAlign = TextAlign.Center)
        }
        if (действие != null && поДействию != null) {
            BarkButton(действие, kind = BarkButtonKind.Stroke, onClick = поДействию)
        }
    }
}
