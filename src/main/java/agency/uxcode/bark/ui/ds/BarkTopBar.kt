/*
 * Lays out a section header row: an optional back button, then a one-line heading that takes the
 * remaining width, then each action in list order. An action is either a tappable face or an icon
 * button with a count badge. The start padding depends on whether onBack is given.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

/**
 * Шапка раздела: необязательная стрелка «назад», заголовок и справа действия [actions] — лицо
 * или иконка со счётчиком.
 */
@Composable
fun BarkTopBar(
    title: String,
    modifier: Modifier = Modifier,
    actions: List<BarkTopAction> = emptyList(),
    onBack: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Bark.Hit.row)
            .padding(start = if (onBack == null) Bark.Space.screenH else Bark.Space.x1, end = Bark.Space.x2),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        onBack?.let { BarkIconButton(BarkIcon.ChevronLeft, "Назад", onClick = it) }
        // Weight 1 pushes the actions to the end, and a long title ends in an ellipsis instead of
        // crowding them. heading() marks it for accessibility heading navigation.
        Text(
            title,
            Modifier.weight(1f).semantics { heading() },
            style = BarkText.title,
            color = BarkColors.textStrong,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A face action's box merges its children's semantics and uses action.label as the
        // description, so a screen reader hears one button labelled by the action, not the face's
        // own contents.
        actions.forEach { action ->
            when (action) {
                is BarkTopAction.Face -> Box(
                    Modifier
                        .clip(CircleShape)
                        .clickable(role = Role.Button, onClick = action.onClick)
                        .semantics(mergeDescendants = true) { contentDescription = action.label }
                        .padding(Bark.Space.x2),
                ) {
                    BarkFace(action.name, faceId = action.fileId, cache = action.media)
                }
                is BarkTopAction.Icon -> Box {
                    BarkIconButton(action.icon, action.label, onClick = action.onClick)
                    // A null, zero or negative count draws no badge. Counts above 99 are capped,
                    // so 7 shows as "7" and 150 shows as "99+".
                    action.badge?.takeIf { it > 0 }?.let {
                        BarkBadge(
                            if (it > 99) "99+" else it.toString(),
                            Modifier.align(Alignment.TopEnd),
                            tone = Bark.Tone.Error,
                        )
                    }
                }
            }
        }
    }
}
