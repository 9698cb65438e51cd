/*
 * Shows the new-chat contact picker as one vertically scrolling column: a header with back and
 * group actions, an optional dismissible notice, a surname search field for long lists, and then
 * exactly one body state. The body is a skeleton, a not-yet-available message, an error, an empty
 * message or the contact list. The screen keeps no state of its own beyond scroll position.
 * Everything comes in as parameters, and every user action goes straight out through a callback.
 * The private caption helper builds each row's second line.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.ChatContactOut
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBotFace
import agency.uxcode.bark.ui.ds.BarkChatRow
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkNotice
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ═══════════════════════════════════════════════════════════════════════════════
// ВЫБОР СОБЕСЕДНИКА — контакты
// ═══════════════════════════════════════════════════════════════════════════════

/** Поиск по фамилии показывается, когда контактов больше этого числа. */
private const val ПОРОГ_ПОИСКА = 10

/** Левый отступ разделителя между строками контактов. */
private val ОТСТУП_РАЗДЕЛИТЕЛЯ = 60.dp

/**
 * Новый чат: список тех, кому можно написать, выбор → onPick. «Группа» — в шапке.
 */
@Composable
fun ContactsScreen(
    contacts: List<ChatContactOut>,
    needle: String,
    isLoading: Boolean,
    problem: String?,
    notice: String? = null,
    onDismissNotice: () -> Unit = {},
    notYetOnServer: Boolean = false,
    onNeedle: (String) -> Unit,
    onPick: (ChatContactOut) -> Unit,
    onNewGroup: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    media: MediaCache? = null,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // Один общий прокрутчик на весь экран.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            horizontalAlignment = Alignment.Start,
        ) {
            // Шапка: назад у левого края, заголовок, «Группа» — действие в конце строки.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                BarkIconButton(BarkIcon.ChevronLeft, "Назад", onClick = onBack)
                Spacer(Modifier.width(Bark.Space.x2))
                // Weight 1f makes the title take all leftover width, which pushes the Group button
                // to the right edge.
                Text("Кому написать", color = BarkColors.textStrong, style = BarkText.value, modifier = Modifier.weight(1f))
                BarkLinkButton("Группа", icon = BarkIcon.Group, tone = Bark.Tone.Information, onClick = onNewGroup)
            }
            // The notice sits above the search field and the body, so it shows in every body
            // state, loading included.
            if (notice != null) BarkNotice(notice, onDismiss = onDismissNotice)
            // Поиск по фамилии — только при длинном списке.
            if (contacts.size > ПОРОГ_ПОИСКА) {
                // The field appears only when the list is longer than the threshold: 10 contacts
                // show no field, 11 do. The typed text goes out through onNeedle, and nothing is
                // filtered here.
                BarkTextField("", needle, onNeedle, placeholder = "Фамилия")
            }
            when {
                // Шиммер-заглушки вместо «Загружаем…».
                isLoading && contacts.isEmpty() -> Column { repeat(4) { i -> BarkSkeletonRow(index = i) } }
                // This branch comes before the error and empty checks, so when notYetOnServer is
                // true it replaces the list even if contacts are present. The skeleton still wins
                // while loading with an empty list.
                notYetOnServer -> BarkEmptyState(
                    title = "Написать первым пока нельзя",
                    body = "Эта часть переписки ещё не включена. Чат объекта при этом на месте — он в списке чатов, и в нём отвечают.",
                    icon = BarkIcon.Group,
                )
                // An error is shown only when there is nothing to list. If contacts exist, the
                // problem text is not displayed and the list stays visible.
                problem != null && contacts.isEmpty() -> BarkErrorState(
                    what = "список людей",
                    detail = problem, onRetry = onRetry,
                )
                // This branch is reached only after loading, unavailability and error are ruled
                // out.
                contacts.isEmpty() -> BarkEmptyState(
                    title = "Писать некому",
                    body = "В вашей видимости нет людей с учётной записью. Чат объекта при этом остаётся: он в списке чатов.",
                    art = BarkEmptyArt.People,
                )
                else -> Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // A divider goes before every row except the first, so n contacts get n−1
                    // dividers, inset from the left.
                    contacts.forEachIndexed { i, c ->
                        if (i > 0) BarkDivider(modifier = Modifier.padding(start = ОТСТУП_РАЗДЕЛИТЕЛЯ))
                        // onClick is remembered per onPick and contact pair, so a row keeps the
                        // same lambda across recompositions until either changes.
                        BarkChatRow(
                            title = c.display_name,
                            caption = подпись(c),
                            // У бота аватар рисуется лицом бота, у человека — по имени.
                            avatarName = if (c.is_bot) null else c.display_name,
                            userId = c.user_id, avatarFileId = c.avatar_file_id,
                            face = if (c.is_bot) BarkBotFace.поКоду(c.bot_code) else null,
                            onClick = remember(onPick, c) { { onPick(c) } }, media = media,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Вторая строка под именем: «уже пишете», должность и объект через точку; null, если сказать нечего.
 */
private fun подпись(c: ChatContactOut): String? {
    // Parts are added in a fixed order: the existing-chat marker, then role, then site.
    val части = mutableListOf<String>()
    if (c.has_direct_chat) части += "уже пишете"
    // Null and blank role titles are both skipped, so no empty segment or stray separator appears.
    c.role_title?.takeIf { it.isNotBlank() }?.let { части += it }
    c.site_name?.takeIf { it.isNotBlank() }?.let { части += it }
    // Returns null rather than an empty string when no part applies. For example, has_direct_chat
    // true, role "Engineer" and a blank site give "уже пишете · Engineer".
    return части.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}
