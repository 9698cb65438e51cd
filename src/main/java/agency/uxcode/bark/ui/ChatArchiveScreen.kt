/*
 * Renders a searchable message archive as a stateless Compose screen. The caller owns the search
 * text, the loaded page of results, the total count and the loading and error state, and gets
 * search, paging, retry and back actions through callbacks; only a row's expand toggle is local
 * state. ChatArchiveScreen picks one body in priority order: skeleton, error, empty archive, no
 * matches or result list. Each row is drawn by СтрокаАрхива, which uses когда and откуда for its
 * date line and source caption.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.ArchiveMessageOut
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * Line-count threshold used both to decide whether a body counts as long and as the collapsed
 * maxLines.
 */
private const val СТРОК_БЕЗ_ОБРЕЗКИ = 6

/**
 * Екран архіву переписки: рядок пошуку та стрічка знайдених повідомлень.
 * Коли [chat] не задано, кожне повідомлення показує ще й свій чат.
 */
@Composable
fun ChatArchiveScreen(
    chat: String?,
    needle: String,
    onNeedleChange: (String) -> Unit,
    found: List<ArchiveMessageOut>,
    total: Int,
    summary: String,
    isLoading: Boolean,
    problem: String?,
    onMore: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(modifier = Modifier.fillMaxSize()) {
            BarkBackBar(onBack = onBack)

            Column(modifier = Modifier.padding(horizontal = Bark.Space.screenH)) {
                Text(
                    text = chat ?: "Архив переписки",
                    style = BarkText.title,
                    color = BarkColors.textStrong,
                )
                Spacer(Modifier.padding(top = Bark.Space.x2))
                BarkTextField(
                    value = needle,
                    onValueChange = onNeedleChange,
                    label = "",
                    placeholder = "Фамилия, сумма, слово",
                )
            }

            when {
                // Завантаження, а показати ще нічого: кістяк замість списку.
                isLoading && found.isEmpty() -> Column(
                    modifier = Modifier.padding(Bark.Space.screenH),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                ) {
                    // Four placeholder rows; the index is passed on so each skeleton row can vary
                    // by position.
                    repeat(4) { index -> BarkSkeletonRow(index = index) }
                }

                // Завантаження провалилось, а показати нічого: помилка з повтором.
                problem != null && found.isEmpty() -> BarkErrorState(
                    title = "Архив переписки не приехал",
                    modifier = Modifier.padding(Bark.Space.screenH),
                    detail = problem,
                    onRetry = onRetry,
                )

                // Пошуку нема, а архів порожній.
                found.isEmpty() && needle.isBlank() -> BarkEmptyState(
                    title = "Архив переписки пока пуст",
                    body = "Сюда переносится переписка из Вотсапа. Как только она приедет, " +
                        "здесь можно будет найти любое сообщение по человеку и словам.",
                    icon = BarkIcon.Search,
                    modifier = Modifier.padding(Bark.Space.screenH),
                )

                // Пошук нічого не знайшов.
                found.isEmpty() -> BarkEmptyState(
                    title = "Ничего не нашлось",
                    body = "В архиве нет сообщений со словом «$needle». Попробуйте часть слова: поиск " +
                        "ищет по точному совпадению букв.",
                    icon = BarkIcon.Search,
                    modifier = Modifier.padding(Bark.Space.screenH),
                )

                else -> LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = Bark.Space.screenH),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                ) {
                    // This branch runs only when found is non-empty, so a non-null problem is not
                    // shown once some results are loaded.
                    item(key = "summary") { Text(summary, style = BarkText.caption, color = BarkColors.textSub) }
                    // Message ids serve as LazyColumn keys and must be unique, since Compose
                    // rejects duplicate keys. Rows show their own chat name only when the screen
                    // is not scoped to one chat.
                    items(
                        found,
                        key = { it.id },
                    ) { сообщение -> СтрокаАрхива(сообщение, showsChat = chat == null) }
                    // The button stays while fewer messages are loaded than total reports. With 20
                    // of 45 loaded it shows, and with 45 of 45 it disappears; while loading it
                    // keeps its place and only its label changes.
                    if (found.size < total) item(key = "more") {
                        BarkButton(
                            text = if (isLoading) "Читаем архив…" else "Показать ещё",
                            kind = BarkButtonKind.Stroke,
                            onClick = onMore,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Одне повідомлення архіву: автор і час, тіло (довге згортається до
 * [СТРОК_БЕЗ_ОБРЕЗКИ] рядків) та звідки воно.
 */
@Composable
private fun СтрокаАрхива(message: ArchiveMessageOut, showsChat: Boolean) {
    // Стан розгорнутості скидається, коли змінюється повідомлення.
    var expanded by remember(message.id) { mutableStateOf(false) }
    // Counts hard line breaks only, so a body of 7 lines is long, but one very long unbroken line
    // never is, however much it wraps on screen.
    val isLong = message.body.lines().size > СТРОК_БЕЗ_ОБРЕЗКИ
    BarkCard(surface = BarkSurface.Plate) {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = message.author,
                    modifier = Modifier.weight(1f),
                    style = BarkText.value,
                    color = BarkColors.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(когда(message), style = BarkText.caption, color = BarkColors.textSub)
            }
            // Collapsed long bodies are cut at the threshold with an ellipsis; otherwise maxLines
            // is Int.MAX_VALUE, which means no limit.
            Text(
                text = message.body,
                style = BarkText.body,
                color = BarkColors.textStrong,
                maxLines = if (isLong && !expanded) СТРОК_БЕЗ_ОБРЕЗКИ else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
            )
            // The toggle appears only for long bodies, so short ones can never be collapsed.
            if (isLong) {
                BarkLinkButton(
                    text = if (expanded) "Свернуть" else "Показать целиком",
                    onClick = { expanded = !expanded },
                )
            }
            // Caption line built by откуда, whose content depends on whether the screen is scoped
            // to a chat.
            Text(откуда(message, showsChat), style = BarkText.caption, color = BarkColors.textSub)
        }
    }
}

/**
 * Дата з бекенда (рік-місяць-день) як день.місяць.рік; час додається, якщо він є.
 */
private fun когда(message: ArchiveMessageOut): String {
    // Splits on hyphens and reverses the three parts, so "a-b-c" becomes "c.b.a". Any other number
    // of parts leaves sent_on as it came.
    val day = message.sent_on.split("-")
        .let { parts -> if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else message.sent_on }
    val time = message.sent_at
    // A null or blank sent_at gives the date alone; otherwise the time is appended after one
    // space.
    return if (time.isNullOrBlank()) day else "$day $time"
}

/** Підпис під повідомленням: чат, місце в джерелі та позначка про правку. */
private fun откуда(message: ArchiveMessageOut, showsChat: Boolean): String {
    // Parts are collected in display order and then joined, so absent optional parts leave no
    // stray separators.
    val strings = buildList {
        // Всередині окремого чату його назва вже в заголовку.
        if (showsChat) add(message.source_chat)
        // The source reference is always present, shortened by адресВИсточнике when it points into
        // the same chat.
        add(адресВИсточнике(message.source_chat, message.source_ref))
        // Added only for edited messages, as a warning that the amount in the text may differ from
        // what was first sent.
        if (message.edited) add("правили после отправки, сумму стоит сверить")
    }
    return strings.joinToString(" · ")
}

/**
 * Посилання виду `файл:рядок`: коли файл належить цьому чату, лишається тільки
 * номер рядка, інакше показується повне посилання.
 */
private fun адресВИсточнике(чат: String, ссылка: String): String {
    // The last colon is used, so a path that itself contains colons still splits off only the
    // trailing line part.
    val colon = ссылка.lastIndexOf(':')
    if (colon == -1) return ссылка
    val file = ссылка.substring(0, colon)
    val line = ссылка.substring(colon + 1)
    // Drops the file extension when there is a dot, then matches by suffix. With chat "team",
    // "team.txt:42" becomes "строка 42", and any file whose name before the extension ends in
    // "team" matches too.
    val ownChat = file.substringBeforeLast('.', file).endsWith(чат)
    // A trailing colon with nothing after it leaves the line empty, so the full reference is
    // returned.
    return if (ownChat && line.isNotEmpty()) "строка $line" else ссылка
}
