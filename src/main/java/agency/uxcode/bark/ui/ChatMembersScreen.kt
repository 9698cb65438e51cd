/*
 * Shows a chat's members with a notifications switch, leave and invite actions, and three
 * full-screen panels that the caller opens by passing isInviting, isLeaving or a non-null asking.
 * The screen keeps no state of its own apart from scroll positions. Every tap goes out through a
 * callback, and the screen changes only when the caller passes back new flags, chosen ids or
 * lists. Each member row is drawn by the private row composable, which shows a bot face or a
 * person avatar. The shared loading text lives in the Copy object.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.ChatContactOut
import agency.uxcode.bark.chat.ChatMemberOut
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBotFace
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButtonKind
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkBotAvatar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkCheckbox
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkFace
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkNotice
import agency.uxcode.bark.ui.ds.BarkSwitch

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * Состав беседы. Поверх него по флагам открываются выбор, кого позвать
 * ([isInviting]), подтверждение выхода ([isLeaving]) и подтверждение того,
 * что участника убирают ([asking]).
 */
@Composable
fun ChatMembersScreen(
    members: List<ChatMemberOut>,
    countNote: String?,
    isLoading: Boolean,
    problem: String?,
    /** Баннер над списком; null — баннера нет. */
    notice: String? = null,
    onDismissNotice: () -> Unit = {},
    /** Вторая строка под именем; null — без неё. */
    caption: (ChatMemberOut) -> String?,
    /** Показывать ли у участника кнопку «Убрать». */
    mayRemove: (ChatMemberOut) -> Boolean,
    /** Если звать нельзя — почему; показывается вместо кнопки «Позвать людей». */
    inviteBlockedReason: String?,
    isInviting: Boolean,
    /** Кандидаты, которых этот чат ещё не зовёт. */
    invitable: List<ChatContactOut>,
    isLoadingContacts: Boolean,
    chosen: Set<String>,
    inviteCaption: String,
    isSaving: Boolean,
    asking: ChatMemberOut?,
    /** Чат приглушён: тумблер «Уведомления» выключен. */
    isMuted: Boolean = false,
    /** Получает новое значение «приглушён», обратное положению тумблера. */
    onMutedChange: (Boolean) -> Unit = {},
    mayLeave: Boolean = false,
    /** Открыто подтверждение выхода из группы. */
    isLeaving: Boolean = false,
    onStartLeaving: () -> Unit = {},
    onCancelLeaving: () -> Unit = {},
    onLeave: () -> Unit = {},
    onStartInviting: () -> Unit,
    onCancelInviting: () -> Unit,
    onToggle: (ChatContactOut) -> Unit,
    onInvite: () -> Unit,
    onAsk: (ChatMemberOut?) -> Unit,
    onRemove: (ChatMemberOut) -> Unit,
    onBlocked: (String) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    /** Кэш аватарок участников. */
    media: MediaCache? = null,
) {
    // The base surface is always emitted. The panels below are emitted after it in the same scope,
    // in the order invite, leave, remove.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BarkColors.bg,
    ) {
        // The whole column scrolls, so a long member list moves together with the header, switch
        // and buttons. All rows are composed at once.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            BarkBackBar(onBack = onBack)
            // Dismissing only calls onDismissNotice. The banner stays until the caller passes
            // null.
            if (notice != null) BarkNotice(message = notice, onDismiss = onDismissNotice)
            Text(
                text = "Участники",
                style = BarkText.title,
                color = BarkColors.textStrong,
            )
            // The count text comes ready-made from the caller. When it is null, the screen shows
            // no count at all.
            if (countNote != null) {
                Text(
                    text = countNote,
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }

            // Worked case: isMuted = false gives checked = true. Switching off yields it = false,
            // so onMutedChange(true) is called. The supporting text follows isMuted, not the
            // switch's local position.
            BarkCard {
                // Тумблер показывает «звенит», а наружу уходит «приглушён».
                BarkSwitch(
                    label = "Уведомления",
                    checked = !isMuted,
                    supporting = if (isMuted) {
                        "Чат приглушён. Новое в нём видно в списке, но телефон молчит."
                    } else {
                        "Телефон звенит на каждое сообщение этой переписки."
                    },
                    onCheckedChange = { onMutedChange(!it) },
                )
            }

            when {
                // The branches are checked in order, and the loading and error states replace the
                // list only while it is empty. With isLoading = true and 3 members already
                // present, the else branch still draws the 3 rows.
                isLoading && members.isEmpty() -> BarkCard {
                    BarkEmptyState(
                        title = Copy.MEMBERS_LOADING,
                        icon = BarkIcon.Group,
                    )
                }
                // A problem reported while members are present matches no branch before else. That
                // problem text is then not shown on this screen.
                problem != null && members.isEmpty() -> BarkErrorState(
                    what = "состав переписки",
                    detail = problem,
                    onRetry = onRetry,
                )
                // This branch is reached only when the list is empty, loading is false and problem
                // is null.
                members.isEmpty() -> BarkEmptyState(
                    title = "Состав пуст",
                    body = "Так бывает у только что заведённой переписки. Позовите людей.",
                    icon = BarkIcon.Group,
                )
                else -> BarkCard {
                    // Dividers go only before rows with index > 0, so n members get n - 1
                    // dividers.
                    members.forEachIndexed { index, member ->
                        if (index > 0) BarkDivider()
                        // caption and mayRemove are called for every member on each recomposition.
                        // The row's remove button does not remove anyone. It hands the member to
                        // onAsk so the caller can set asking and open the confirmation panel.
                        Участник(
                            человек = member,
                            подпись = caption(member),
                            можноУбрать = mayRemove(member),
                            onRemove = { onAsk(member) },
                            media = media,
                        )
                    }
                }
            }

            // This button only calls onStartLeaving. The confirmation appears once the caller sets
            // isLeaving.
            if (mayLeave) {
                BarkButton(
                    text = "Выйти из группы",
                    onClick = onStartLeaving,
                    icon = BarkIcon.Logout,
                    kind = BarkButtonKind.Stroke,
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // A non-null reason replaces the invite button with an information alert, so the two
            // are never shown together.
            if (inviteBlockedReason != null) {
                BarkAlert(
                    tone = Bark.Tone.Information,
                    title = "Состав задан не здесь",
                    body = inviteBlockedReason,
                )
            } else {
                BarkButton(
                    text = "Позвать людей",
                    onClick = onStartInviting,
                    icon = BarkIcon.Group,
                    kind = BarkButtonKind.Primary,
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

        }
    }

    // Поверх состава: выбор, кого позвать.
    if (isInviting) {
        // The invite panel has its own remembered scroll state, separate from the member list's.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = BarkColors.bg,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            ) {
                // Going back here calls onCancelInviting. The chosen set is left as the caller
                // holds it.
                BarkBackBar(onBack = onCancelInviting)
                Text(
                    text = "Кого позвать",
                    style = BarkText.title,
                    color = BarkColors.textStrong,
                )
                // isLoadingContacts is checked first, so a stale invitable list stays hidden while
                // contacts reload. An empty list shows the "nobody to invite" state only after
                // loading ends.
                when {
                    isLoadingContacts -> BarkCard {
                        BarkEmptyState(title = Copy.MEMBERS_LOADING)
                    }
                    invitable.isEmpty() -> BarkEmptyState(
                        title = "Звать некого",
                        body = "Все, кого вы видите, уже здесь.",
                        icon = BarkIcon.Group,
                    )
                    else -> {
                        BarkCard {
                            // A box is checked when the contact's user_id is in chosen. Toggling
                            // passes the whole contact to onToggle, and the tick changes only when
                            // the caller updates chosen. The role title goes in as the hint.
                            invitable.forEachIndexed { index, contact ->
                                if (index > 0) BarkDivider()
                                BarkCheckbox(
                                    text = contact.display_name,
                                    checked = contact.user_id in chosen,
                                    onCheckedChange = { onToggle(contact) },
                                    hint = contact.role_title,
                                )
                            }
                        }
                    }
                }
                // The button shows even while contacts load or none are invitable. Its label comes
                // from inviteCaption. Its spinner follows isSaving, the same flag the leave button
                // uses.
                BarkButton(
                    text = inviteCaption,
                    onClick = onInvite,
                    kind = BarkButtonKind.Primary,
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                    loading = isSaving,
                    // Пока никто не отмечен, кнопка объясняет почему, а не зовёт.
                    disabledReason = if (chosen.isEmpty()) "Отметьте, кого зовём." else null,
                    onBlocked = onBlocked,
                )
            }
        }
    }

    // Поверх состава: подтверждение выхода из группы.
    if (isLeaving) {
        // The leave panel has no verticalScroll and uses the wider x3 spacing, like the remove
        // confirmation.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = BarkColors.bg,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
            ) {
                BarkBackBar(onBack = onCancelLeaving)
                Text(
                    text = "Выйти из группы?",
                    style = BarkText.title,
                    color = BarkColors.textStrong,
                )
                Text(
                    text = "Переписка пропадёт из списка, и новые сообщения приходить перестанут. Вернуть вас в группу сможет любой её участник.",
                    style = BarkText.body,
                    color = BarkColors.textSub,
                )
                // This button only calls onLeave. While isSaving is true it shows the loading
                // state, and the panel stays until the caller clears isLeaving.
                BarkButton(
                    text = "Выйти",
                    onClick = onLeave,
                    loading = isSaving,
                    icon = BarkIcon.Logout,
                    kind = BarkButtonKind.Danger,
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                )
                // "Stay" and the back bar both call onCancelLeaving, so the two ways out behave
                // the same.
                BarkButton(
                    text = "Остаться",
                    onClick = onCancelLeaving,
                    kind = BarkButtonKind.Stroke,
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // Поверх состава: подтверждение, что участника убирают.
    asking?.let { target ->
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = BarkColors.bg,
        ) {
            // This panel is composed only while asking is non-null. target is that member,
            // captured for the callbacks below.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
            ) {
                // Closing is done by calling onAsk(null). The caller clears asking, and the panel
                // disappears on the next composition.
                BarkBackBar(onBack = { onAsk(null) })
                Text(
                    text = "Убрать ${target.display_name}?",
                    style = BarkText.title,
                    color = BarkColors.textStrong,
                )
                Text(
                    text = "Он перестанет видеть эту переписку. Позвать обратно можно в любой момент.",
                    style = BarkText.body,
                    color = BarkColors.textSub,
                )
                // The member captured from asking is passed to onRemove. Unlike the leave and
                // invite buttons, this one gets no loading flag. The panel stays until the caller
                // clears asking.
                BarkButton(
                    text = "Убрать",
                    onClick = { onRemove(target) },
                    icon = BarkIcon.Remove,
                    kind = BarkButtonKind.Danger,
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                )
                BarkButton(
                    text = "Оставить",
                    onClick = { onAsk(null) },
                    kind = BarkButtonKind.Stroke,
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Строка участника: аватар (у ботов — морда по коду), имя, подпись и,
 * если можно, кнопка «Убрать».
 */
@Composable
private fun Участник(
    человек: ChatMemberOut,
    подпись: String?,
    можноУбрать: Boolean,
    onRemove: () -> Unit,
    media: MediaCache?,
) {
    // Vertical centring keeps a one-line name and a two-line name with caption aligned to the
    // avatar and the remove button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Bark.Space.x2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Bots get a face chosen from bot_code. Everyone else gets BarkFace with the name, avatar
        // file id and the media cache, with user_id as the seed.
        if (человек.is_bot) {
            BarkBotAvatar(face = BarkBotFace.поКоду(человек.bot_code))
        } else {
            BarkFace(
                name = человек.display_name,
                faceId = человек.avatar_file_id,
                cache = media,
                avatarSeed = человек.user_id,
            )
        }
        Spacer(modifier = Modifier.width(Bark.Space.x3))
        // weight(1f) gives the text the width left after the avatar and the button. A long name is
        // cut to one line with an ellipsis instead of pushing the remove button out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = человек.display_name,
                style = BarkText.value,
                color = BarkColors.textStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null caption leaves a single-line row. A long caption is also clipped to one line.
            if (подпись != null) {
                Text(
                    text = подпись,
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (можноУбрать) {
            // The content description includes the member's name, so each remove button is
            // announced with the person it applies to.
            BarkIconButton(
                icon = BarkIcon.Remove,
                contentDescription = "Убрать ${человек.display_name}",
                onClick = onRemove,
                kind = BarkIconButtonKind.Surface,
            )
        }
    }
}

/** Тексты экрана, которые повторяются. */
private object Copy {
    /** Пока грузится состав переписки или список, кого позвать. */
    const val MEMBERS_LOADING = "Подтягиваем людей…"
}
