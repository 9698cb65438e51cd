/*
 * Builds the chat list screen: a top bar with notification and profile actions, a pull-to-refresh
 * list, and a floating "write" button layered over it. The list starts with shortcut rows for the
 * assistant, Avito, site leads and the archive. Each of those rows except the archive appears only
 * when permitted and when no loaded chat already stands for it. Below them comes exactly one of: a
 * loading, error or empty state, or the chat rows themselves. The top-level helpers pick a chat's
 * title, icon, caption and time text, and the screen reuses its title and caption helpers.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBotFace
import agency.uxcode.bark.ui.ds.BarkChatRow
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconButtonKind
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkLoadingState
import agency.uxcode.bark.ui.ds.BarkTopAction
import agency.uxcode.bark.ui.ds.BarkTopBar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.time.Instant

import kotlinx.coroutines.launch

/**
 * Stateless apart from the site-leads hint flag and the refresh spinner. Data, permissions and
 * callbacks all come from the caller, so recomposing with a new chats list is enough to update the
 * screen.
 */
@Composable
fun ChatsScreen(
    chats: List<ChatRow>,
    isLoading: Boolean,
    problem: String?,
    pending: Set<String> = emptySet(),
    failed: Set<String> = emptySet(),
    onOpen: (ChatRow) -> Unit,
    onNewChat: () -> Unit,
    onAssistant: () -> Unit,
    onAvito: () -> Unit = {},
    mayAvito: Boolean = false,
    onSiteLeads: suspend () -> Boolean = { false },
    maySiteLeads: Boolean = false,
    onArchive: () -> Unit = {},
    mayArchive: Boolean = false,
    assistantHint: String? = null,
    media: MediaCache? = null,
    onRetry: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenNotifications: (() -> Unit)? = null,
    unreadNotifications: Int = 0,
    onRefresh: suspend () -> Unit = {},
    faceName: String? = null,
    faceFileId: String? = null,
) {
    // Runs the suspending onSiteLeads call from a row click, which cannot suspend itself.
    val scope = rememberCoroutineScope()
    // Survives recomposition so the hint stays under the site-leads row after the click that
    // revealed it.
    val hintShown = remember { mutableStateOf(false) }

    Surface(Modifier.fillMaxSize(), color = BarkColors.bg) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                BarkTopBar(
                    title = "Чаты",
                    actions = buildList {
                        // The notifications action appears only when a handler is passed. Its
                        // accessible label carries the unread count only when the count is above
                        // zero, for example "Уведомления, непрочитанных 3".
                        if (onOpenNotifications != null) add(
                            BarkTopAction.Icon(
                                BarkIcon.Info,
                                if (unreadNotifications > 0) "Уведомления, непрочитанных $unreadNotifications" else "Уведомления",
                                unreadNotifications, onOpenNotifications,
                            ),
                        )
                        add(BarkTopAction.Face(faceName, faceFileId, media, "Профиль и выход", onOpenProfile))
                    },
                )

                // Set to true before launching and reset after onRefresh returns. runCatching
                // swallows an exception from onRefresh, so a failed refresh still clears the
                // spinner.
                var refreshing by remember { mutableStateOf(false) }
                val refreshScope = rememberCoroutineScope()
                PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = {
                        refreshing = true
                        refreshScope.launch { runCatching { onRefresh() }; refreshing = false }
                    },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    LazyColumn(
                        Modifier.fillMaxSize().padding(horizontal = Bark.Space.screenH),
                    ) {
                        // This shortcut exists only while no loaded chat has isAssistant set. Once
                        // the real assistant chat arrives, the shortcut disappears and that chat
                        // renders in the regular list below with its own caption.
                        if (chats.none { it.isAssistant }) item(key = "assistant") {
                            BarkChatRow(
                                title = "Помощник",
                                caption = assistantHint ?: "Спросите словами",
                                face = BarkBotFace.Assistant,
                                onClick = onAssistant,
                            )
                        }
                        // Needs both mayAvito and the absence of any chat whose botCode is
                        // "avito". With permission but such a chat already loaded, only the real
                        // chat is shown.
                        if (mayAvito && chats.none { it.botCode == "avito" }) item(key = "avito") {
                            BarkChatRow(
                                title = "Авито",
                                caption = "Вопросы соискателей, на которые нужен ответ",
                                face = BarkBotFace.Avito,
                                onClick = onAvito,
                            )
                        }
                        // The click suspends on onSiteLeads and sets the hint to the negation of
                        // its result. False shows the "no leads yet" hint and true hides it. The
                        // default callback always returns false.
                        if (maySiteLeads && chats.none { it.botCode == "site_leads" }) item(key = "site_leads") {
                            Column {
                                BarkChatRow(
                                    title = "Заявки с сайта",
                                    caption = "Новые обращения с сайта компании",
                                    face = BarkBotFace.SiteLeads,
                                    onClick = { scope.launch { hintShown.value = !onSiteLeads() } },
                                )
                                if (hintShown.value) BarkInlineHint("Заявок с сайта пока не было. Первая появится здесь сама")
                            }
                        }
                        // Unlike the rows above, the archive entry is not deduplicated against
                        // chats and depends only on mayArchive.
                        if (mayArchive) item(key = "archive") {
                            BarkChatRow(
                                title = "Архив переписки",
                                caption = "Найти сообщение за любой год: по человеку, сумме, слову",
                                trailingIcon = BarkIcon.Search,
                                onClick = onArchive,
                            )
                        }

                        when {
                            // Order matters: loading, error and empty states are used only when
                            // chats is empty, and loading wins over an error. With chats present,
                            // the list is shown even if isLoading is true or problem is set.
                            isLoading && chats.isEmpty() -> item {
                                BarkLoadingState("Подтягиваем чаты…")
                            }
                            problem != null && chats.isEmpty() -> item {
                                BarkErrorState(
                                    title = "Переписка не приехала",
                                    detail = problem,
                                    onRetry = onRetry,
                                )
                            }
                            chats.isEmpty() -> item {
                                BarkEmptyState(
                                    title = "Чатов пока нет",
                                    body = "Здесь будут чаты объектов, где вы работаете, и личная переписка. Написать можно первым.",
                                    actionLabel = "Написать",
                                    onAction = onNewChat,
                                    art = BarkEmptyArt.Chats,
                                )
                            }
                            else -> items(chats, key = { it.chatId }) { chat ->
                                BarkChatRow(
                                    title = названиеЧата(chat),
                                    caption = when {
                                        // Only assistant chats react to pending and failed, and
                                        // pending wins when an id is in both sets. Other chats
                                        // always show their preview.
                                        chat.isAssistant && chat.chatId in pending -> "набирает…"
                                        chat.isAssistant && chat.chatId in failed -> "ответить не вышло"
                                        else -> chatPreview(chat, assistantHint)
                                    },
                                    face = if (chat.botCode == "site_leads") BarkBotFace.SiteLeads else null,
                                    avatarFileId = chat.peerAvatarFileId,
                                    media = media,
                                    timestamp = chat.lastMessageAt?.let { calmChatTime(Instant.ofEpochMilli(it)) },
                                    unreadCount = chat.unread,
                                    onClick = { onOpen(chat) },
                                )
                            }
                        }

                        // Leaves 72dp after the last item so the floating button over the
                        // bottom-right corner does not cover the final row.
                        item { Spacer(Modifier.height(72.dp)) }
                    }
                }
            }

            // Drawn in the outer Box after the Column, so it floats above the list rather than
            // taking space in it.
            BarkIconButton(
                icon = BarkIcon.Add,
                contentDescription = "Написать",
                onClick = onNewChat,
                kind = BarkIconButtonKind.Primary,
                modifier = Modifier.align(Alignment.BottomEnd).padding(Bark.Space.screenH),
                size = Bark.Hit.row,
            )
        }
    }
}

private val ОТСТУП_РАЗДЕЛИТЕЛЯ = 60.dp

/**
 * Priority runs: site-leads bot, chat title, site name, peer name, then a fallback by kind. Blank
 * strings are skipped, so a title of "  " with siteName "Склад" yields "Склад".
 */
fun названиеЧата(чат: ChatRow): String = when {
    чат.botCode == "site_leads" -> "Заявки с сайта"
    !чат.title.isNullOrBlank() -> чат.title
    !чат.siteName.isNullOrBlank() -> чат.siteName
    !чат.peerName.isNullOrBlank() -> чат.peerName
    чат.kind == "site" -> "Объект"
    чат.kind == "group" -> "Группа"
    else -> "Личный чат"
}

/**
 * Any kind other than "site" or "group", including null, gets the user icon.
 */
fun значокЧата(чат: ChatRow): BarkIcon = when (чат.kind) {
    "site" -> BarkIcon.Place
    "group" -> BarkIcon.Group
    else -> BarkIcon.User
}

/**
 * Подпись строки чата: у помощника — его свежий ответ, а без него [assistantHint] или
 * приглашение спросить; у остальных — последнее сообщение.
 */
fun chatPreview(чат: ChatRow, assistantHint: String?): String =
    if (чат.isAssistant) {
        // A blank preview counts as missing and falls through to the hint, then the default
        // prompt. The result is therefore never blank for the assistant.
        чат.lastPreview?.takeIf { it.isNotBlank() } ?: assistantHint ?: "Спросите словами"
    } else {
        // A null preview becomes an empty string, so non-assistant captions may be empty but never
        // null.
        чат.lastPreview.orEmpty()
    }

/** Время последнего сообщения спокойно: сегодня — часы, вчера — «вчера», раньше — число и месяц. */
fun calmChatTime(когда: Instant): String = TimeText.short(когда.toEpochMilli())
