/*
 * Renders the form for creating a group chat, holding no state of its own: the contact list,
 * chosen ids, title, search text and status flags all come in as parameters, and every action goes
 * back out through a callback, so the caller must update the state and recompose. The whole column
 * scrolls, with an optional notice and the title field on top. One `when` branch then picks
 * skeleton, server notice, error, empty text or the checkbox list. The create button comes last. A
 * private helper joins each contact's non-blank role and site into the hint under the name.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.ChatContactOut
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkCheckbox
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkNotice
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkSkeleton
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Поиск появляется, когда людей в списке больше этого числа. */
private const val ПОРОГ_ПОИСКА_ГРУППЫ = 10

/**
 * Состав группы: отметить людей и назвать.
 */
@Composable
fun NewGroupScreen(
    /** Те, кого можно включить. */
    contacts: List<ChatContactOut>,
    /** Кого уже отметили. */
    chosen: Set<String>,
    title: String,
    /** Имя, которое подставим само. */
    autoTitle: String,
    needle: String,
    isLoading: Boolean,
    isCreating: Boolean,
    problem: String?,
    /** Сообщение над формой; закрывается через onDismissNotice. */
    notice: String? = null,
    onDismissNotice: () -> Unit = {},
    /** Групповые чаты ещё не работают на сервере. */
    notYetOnServer: Boolean = false,
    onTitle: (String) -> Unit,
    onNeedle: (String) -> Unit,
    onToggle: (ChatContactOut) -> Unit,
    onCreate: () -> Unit,
    onBlocked: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BarkColors.bg,
    ) {
        // The whole screen scrolls as one column, and rows are built with `forEachIndexed` rather
        // than a lazy list, so every contact is composed at once.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            BarkBackBar(onBack = onBack)
            // The notice stays until the caller sets it back to null after `onDismissNotice`.
            if (notice != null) {
                BarkNotice(notice, onDismissNotice)
            }
            Text("Новая группа", style = BarkText.title, color = BarkColors.textStrong)

            // An empty title is allowed. `autoTitle` is only a placeholder here, and `onCreate`
            // carries no value, so applying the derived name is up to the caller.
            BarkTextField(
                label = "Название",
                value = title,
                onValueChange = onTitle,
                placeholder = autoTitle,
                hint = BarkFieldHint.Help("Можно не вписывать: назовём по участникам"),
            )

            // The check is strict: with 10 contacts there is no search, with 11 there is. The
            // screen never filters `contacts` by `needle` itself.
            if (contacts.size > ПОРОГ_ПОИСКА_ГРУППЫ) {
                BarkTextField(
                    label = "",
                    value = needle,
                    onValueChange = onNeedle,
                    placeholder = "Фамилия",
                )
            }

            when {
                // Branch order matters. The skeleton appears only while nothing is loaded yet, so
                // a reload keeps the current list on screen. `notYetOnServer` outranks the error
                // and empty states.
                isLoading && contacts.isEmpty() -> BarkCard {
                    repeat(3) { BarkSkeleton(Modifier.fillMaxWidth(), height = 32.dp) }
                }
                notYetOnServer -> BarkEmptyState(
                    title = "Групповые чаты пока не включены",
                    body = "Эта часть переписки ещё не работает на сервере. Чат объекта при этом на месте — он в списке чатов, и в нём отвечают.",
                )
                // A problem replaces the list only when it is empty. When contacts exist, the list
                // stays and `problem` is not shown anywhere.
                problem != null && contacts.isEmpty() -> BarkErrorState(
                    title = "список людей",
                    detail = problem,
                    onRetry = onRetry,
                )
                // Reached only when not loading and with no problem, since earlier branches take
                // those cases.
                contacts.isEmpty() -> BarkEmptyState(
                    title = "Звать некого",
                    body = "В вашей видимости нет людей с учётной записью. Чат объекта при этом остаётся: он в списке чатов.",
                )
                else -> BarkCard {
                    // A divider goes before every row but the first, so n rows get n - 1 dividers.
                    contacts.forEachIndexed { index, contact ->
                        if (index > 0) BarkDivider()
                        // The tick state comes from `user_id` membership in `chosen`. The toggle
                        // hands back the whole contact for the caller to add or remove.
                        BarkCheckbox(
                            text = contact.display_name,
                            checked = contact.user_id in chosen,
                            onCheckedChange = { onToggle(contact) },
                            hint = подписьУчастника(contact),
                        )
                    }
                }
            }

            // The label shows the count once someone is chosen, e.g. 3 chosen gives "Создать
            // группу · 3". The blocking reason is passed only while `chosen` is empty, and
            // `onBlocked` is handed in alongside it.
            BarkButton(
                text = if (chosen.isEmpty()) "Создать группу" else "Создать группу · ${chosen.size}",
                onClick = onCreate,
                modifier = Modifier.fillMaxWidth(),
                kind = BarkButtonKind.Primary,
                size = BarkButtonSize.Large,
                loading = isCreating,
                icon = BarkIcon.Group,
                disabledReason = if (chosen.isEmpty()) {
                    "Отметьте, кого зовём: группа без людей — это заметка себе."
                } else {
                    // One chosen person already clears the block; no larger minimum is enforced
                    // here.
                    null
                },
                onBlocked = { onBlocked() },
            )
        }
    }
}

/** Подпись под именем: роль и площадка, обе не обязательны. */
private fun подписьУчастника(человек: ChatContactOut): String? = listOfNotNull(
    человек.role_title?.takeIf { it.isNotBlank() },
    человек.site_name?.takeIf { it.isNotBlank() },
).takeIf { it.isNotEmpty() }?.joinToString(" · ")
