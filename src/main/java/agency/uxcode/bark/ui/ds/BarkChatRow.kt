/*
 * Renders one clickable chat list row. The left slot shows a face, and a weighted middle column
 * shows the title and last-line caption. The right column shows the timestamp and unread count,
 * followed by an optional trailing icon. The left face is a bot face if one is given. Otherwise,
 * when there is no trailing icon, it is a BarkFace built from the avatar file id, name, user id
 * and the MediaCache.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.chat.MediaCache
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow

/**
 * Строка переписки: лицо (бота [face] или человека / чата), название, последняя строка и справа —
 * время, число непрочитанных.
 */
@Composable
fun BarkChatRow(
    title: String,
    modifier: Modifier = Modifier,
    caption: String? = null,
    face: BarkBotFace? = null,
    trailingIcon: BarkIcon? = null,
    avatarFileId: String? = null,
    avatarName: String? = null,
    userId: String? = null,
    media: MediaCache? = null,
    timestamp: String? = null,
    unreadCount: Int = 0,
    onClick: () -> Unit,
) {
    // The whole row is one button-role tap target, at least the row hit height tall.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Bark.Hit.row)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Branch order matters. A bot face wins even when a trailing icon is set. With no face and
        // a trailing icon, the left slot stays empty. Only with neither does the person face
        // appear, labelled by avatarName or, if that is null, by the title.
        when {
            face != null -> BarkBotAvatar(face)
            trailingIcon == null -> BarkFace(
                avatarName ?: title,
                faceId = avatarFileId,
                cache = media,
                avatarSeed = userId,
            )
        }
        // Weight 1 gives this column the remaining width, so long titles and captions are cut to
        // one line with an ellipsis instead of pushing the right column away.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            Text(
                title,
                style = BarkText.value,
                color = BarkColors.textStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            caption?.let {
                Text(
                    it,
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            timestamp?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
            // A count of zero or less shows no badge. Counts above 99 are capped: 150 shows "99+",
            // while 42 shows "42".
            if (unreadCount > 0) BarkBadge(if (unreadCount > 99) "99+" else unreadCount.toString(), tone = Bark.Tone.Information)
        }
        trailingIcon?.let { BarkIconView(it, size = BarkIconSize.Inline, tint = BarkColors.textSub) }
    }
}
