/*
 * Renders one chat-list row as the content of a lazy list item, invoked with the item's index. It
 * reads the ChatRow at that index, draws an indented divider, then fills a BarkChatRow. The row's
 * preview, leading icon and tint depend on whether the chat id is in the failed or pending sets.
 * Clicking the row hands that ChatRow to onOpen.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBotFace
import agency.uxcode.bark.ui.ds.BarkChatRow
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkIcon

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** item одной строки чата. */
class ChatItemContent(
    private val items: List<ChatRow>,
    private val failed: Set<String>,
    private val pending: Set<String>,
    private val assistantHint: String?,
    private val media: MediaCache,
    private val onOpen: (ChatRow) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must come from the same items list the lazy list was built with, or this
        // lookup throws.
        val d = items[index]
        Column(
            with(scope) {
                // animateItem is an extension on LazyItemScope, hence the with(scope); only
                // placement moves use this tween, while appearance and removal keep their
                // defaults.
                Modifier.animateItem(
                    placementSpec = tween(Bark.Движение.мс(150)),
                )
            },
            horizontalAlignment = Alignment.Start,
        ) {
            BarkDivider(Modifier.padding(start = ОТСТУП_РАЗДЕЛИТЕЛЯ))
            // личный чат с человеком (не ассистент и не бот) — передаём его название
            val контекст: String? =
                if (d.kind == "direct" && !d.isAssistant && d.botCode == null) {
                    // For example, a direct chat with a botCode set gets no context, because it is
                    // treated as a bot chat.
                    названиеЧата(d)
                } else null
            // When choosing the face, botCode wins over isAssistant; a chat with neither gets no
            // face.
            BarkChatRow(
                title = названиеЧата(d),
                peerUserId = d.peerUserId,
                peerAvatarFileId = d.peerAvatarFileId,
                botFace = d.botCode.let { code ->
                    if (code != null) BarkBotFace.поКоду(code)
                    else if (d.isAssistant) BarkBotFace.Assistant else null
                },
                preview = when {
                    // failed is checked first, so an id in both sets shows the failure text.
                    d.chatId in failed -> "не ушло"
                    d.chatId in pending -> "отправляется…"
                    // ассистент: свежий ответ (lastPreview) или запасная фраза
                    d.isAssistant -> d.lastPreview?.takeIf { it.isNotBlank() }
                        ?: assistantHint ?: "Спросите словами"
                    else -> d.lastPreview
                },
                time = d.lastMessageAt?.let(TimeText::short),
                unread = d.unread,
                muted = d.muted,
                // сбой отправки → значок ошибки, иначе значок чата
                leadingIcon =
                    if (d.chatId in failed) BarkIcon.Error else значокЧата(d),
                leadingTint =
                    if (d.chatId in failed) Bark.Tone.Error else Bark.Tone.Information,
                mediaCache = media,
                company = контекст,
                onClick = { onOpen(d) },
            )
        }
    }
}
