/*
 * Builds a scrollable profile screen entirely from values and callbacks passed in by the caller,
 * keeping only two remembered flags for its confirmation steps. Each optional section (face
 * actions, invite, notification check, version, account closing) appears only when its callback or
 * value is non-null, so the caller decides what the screen offers. Sign-out and account closing
 * each take two taps: the first flips a flag that swaps in a warning with confirm and cancel
 * buttons, and only the confirm button calls the caller's callback. sizeText and pendingText turn
 * the storage figure and the pending count into Russian phrases, and two previews render the
 * screen with and without unsent operations.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDisclosure
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkFace
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview

/**
 * The screen changes only through its parameters and two local flags, so the caller must feed back
 * progress and errors (isSendingFace, faceFraction, faceProblem, isClosingAccount, closeProblem)
 * for the UI to react. The flags live in remember, so they reset to false whenever this composable
 * leaves composition. Sections whose callback is null are not drawn at all.
 */
@Composable
fun ProfileScreen(
    displayName: String,
    roleText: String,
    usedBytes: Long,
    pendingCount: Int,
    onSignOut: () -> Unit,
    onBack: () -> Unit,
    // лицо: null — ещё не поставлено
    avatarFileId: String? = null,
    userId: String? = null,
    media: MediaCache? = null,
    onTakeFace: (() -> Unit)? = null,
    onDropFace: (() -> Unit)? = null,
    isSendingFace: Boolean = false,
    faceFraction: Double? = null,
    faceProblem: String? = null,
    onDismissFaceProblem: (() -> Unit)? = null,
    // пригласить коллегу; null — кнопки нет
    onInvite: (() -> Unit)? = null,
    // null — экран не предлагает проверку вообще
    onCheckNotifications: (() -> Unit)? = null,
    // версия самой сборки; null — раздел не показывается
    appVersion: String? = null,
    // журнал версий; null — кнопки нет
    onUpdateHistory: (() -> Unit)? = null,
    // закрытие учётной записи; null — раздел не показывается
    onCloseAccount: (() -> Unit)? = null,
    isClosingAccount: Boolean = false,
    // (заголовок, текст)
    closeProblem: Pair<String, String>? = null,
) {
    // второй шаг перед выходом
    var confirmingSignOut by remember { mutableStateOf(false) }
    // второй шаг перед закрытием учётной записи
    var confirmingClose by remember { mutableStateOf(false) }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BarkColors.bg,
    ) {
        // With every optional section present, the content can be taller than the screen, so the
        // column scrolls. Padding comes after verticalScroll, so it belongs to the scrolled
        // content and moves with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
        ) {
            BarkBackBar(onBack = onBack)

            Text(
                text = "Вы вошли как $displayName",
                color = BarkColors.textStrong,
                style = BarkText.title,
            )
            Text(text = roleText, color = BarkColors.textSub, style = BarkText.caption)

            Row(
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The face is tappable only when onTakeFace is supplied. The clip comes before
                    // clickable so that the press ripple stays inside the circle instead of
                    // filling the square bounds.
                    BarkFace(
                        name = displayName,
                        faceId = avatarFileId,
                        cache = media,
                        avatarSeed = userId,
                        size = Bark.Hit.confirm,
                        modifier = if (onTakeFace != null)
                            Modifier.clip(CircleShape).clickable(onClick = onTakeFace)
                        else Modifier,
                    )
                    // пока снимок отправляется — затемнение с индикатором поверх лица
                    if (isSendingFace) {
                        // It is the same size and shape as the face and is declared after it in
                        // the Box, so it is drawn exactly on top of the picture.
                        Box(
                            modifier = Modifier
                                .size(Bark.Hit.confirm)
                                .clip(CircleShape)
                                .background(BarkColors.overlay),
                            contentAlignment = Alignment.Center,
                        ) {
                            // With a known fraction the ring is determinate, and coerceIn keeps it
                            // in range: 1.3 draws as 1.0 and -0.2 as 0.0. With no fraction, an
                            // endless spinner shows instead.
                            if (faceFraction != null)
                                CircularProgressIndicator(
                                    progress = { faceFraction.coerceIn(0.0, 1.0).toFloat() },
                                    color = BarkColors.onCamera, trackColor = BarkColors.overlay,
                                )
                            else
                                CircularProgressIndicator(color = BarkColors.onCamera)
                        }
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
                    // The label depends only on whether a face is already set: a null avatarFileId
                    // gives the "set" wording, and any id gives the "change" wording.
                    if (onTakeFace != null)
                        BarkLinkButton(
                            text = if (avatarFileId == null) "Поставить лицо" else "Сменить лицо",
                            icon = agency.uxcode.bark.ui.ds.BarkIcon.Report, onClick = onTakeFace,
                        )
                    // Removing is offered only when there is a face to remove and the caller
                    // handles removal.
                    if (avatarFileId != null && onDropFace != null)
                        BarkLinkButton(
                            text = "Убрать", icon = agency.uxcode.bark.ui.ds.BarkIcon.Remove,
                            onClick = onDropFace,
                        )
                }
            }
            // An upload error takes priority over the hint. The dismiss action appears only when
            // onDismissFaceProblem is given, and the hint shows only when no face is set and one
            // can be taken.
            if (faceProblem != null)
                BarkAlert(
                    tone = Bark.Tone.Error, title = "Снимок не поставился", body = faceProblem,
                    actionLabel = if (onDismissFaceProblem != null) "Понятно" else null,
                    onAction = onDismissFaceProblem,
                )
            else if (avatarFileId == null && onTakeFace != null)
                BarkInlineHint(
                    text = "Вас будут узнавать в переписке и в списках. Фамилии там записаны инициалами.",
                )

            // This section, with its divider, is skipped entirely when onInvite is null, so no
            // empty gap is left behind.
            if (onInvite != null) {
                BarkDivider()
                Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
                    BarkButton(
                        text = "Пригласить человека",
                        kind = BarkButtonKind.Stroke,
                        size = BarkButtonSize.Large,
                        icon = agency.uxcode.bark.ui.ds.BarkIcon.Send,
                        onClick = onInvite,
                    )
                    Text(
                        text = "Человек нажмёт присланную ссылку и войдёт — набирать код не придётся.",
                        color = BarkColors.textSub, style = BarkText.caption,
                    )
                }
            }

            // This follows the same rule as the invite section: with no callback, the button, its
            // caption and its divider are all omitted.
            if (onCheckNotifications != null) {
                BarkDivider()
                Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
                    BarkButton(
                        text = "Проверить уведомления",
                        kind = BarkButtonKind.Stroke,
                        size = BarkButtonSize.Large,
                        icon = agency.uxcode.bark.ui.ds.BarkIcon.Notification,
                        onClick = onCheckNotifications,
                    )
                    Text(
                        text = "Покажет, дойдёт ли уведомление до этого телефона, когда экран заблокирован.",
                        color = BarkColors.textSub, style = BarkText.caption,
                    )
                }
            }

            BarkDivider()
            Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
                Text(
                    text = "Как это работает",
                    color = BarkColors.textStrong, style = BarkText.value,
                )
                // This draws one collapsible item per BarkHint entry, in the enum's declaration
                // order, so adding an entry adds a row here without touching this screen.
                BarkHint.entries.forEach { hint ->
                    BarkDisclosure(title = hint.title) {
                        Text(
                            text = hint.text,
                            color = BarkColors.textSub, style = BarkText.caption,
                        )
                    }
                }
            }

            BarkDivider()
            Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
                Text(
                    text = "Занято на телефоне", color = BarkColors.textStrong, style = BarkText.value,
                )
                // The figure comes from sizeText, so 48,000,000 bytes reads as "46 МБ" and
                // anything under 1,048,576 bytes reads as the "less than a megabyte" phrase.
                Text(
                    text = sizeText(usedBytes),
                    color = BarkColors.textStrong, style = BarkText.subtitle,
                )
                Text(
                    text = "Это снимки чеков, которые ещё не ушли, и ваша история операций. Отправленное приложение стирает само.",
                    color = BarkColors.textSub, style = BarkText.caption,
                )
            }

            // A null version hides the whole block, including the history button inside it, so
            // onUpdateHistory has no effect unless appVersion is also given.
            appVersion?.let { version ->
                BarkDivider()
                Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
                    Text(
                        text = "Версия $version",
                        color = BarkColors.textStrong, style = BarkText.value,
                    )
                    if (onUpdateHistory != null) {
                        BarkButton(
                            text = "История обновлений",
                            kind = BarkButtonKind.Stroke,
                            size = BarkButtonSize.Large,
                            icon = agency.uxcode.bark.ui.ds.BarkIcon.Time,
                            onClick = onUpdateHistory,
                        )
                        Text(
                            text = "Что нового и что исправлено в каждой версии.",
                            color = BarkColors.textSub, style = BarkText.caption,
                        )
                    }
                }
            }

            BarkDivider()

            // This is the second step of sign-out. The tone and message depend on pendingCount:
            // any unsent items give a warning that they stay tied to this login, and zero gives a
            // faded note that the data will be wiped when someone else logs in.
            if (confirmingSignOut) {
                BarkAlert(
                    tone = if (pendingCount > 0) Bark.Tone.Warning else Bark.Tone.Faded,
                    title = "Выйти из приложения?",
                    body = if (pendingCount > 0)
                        "Неотправленное останется на этом телефоне и уйдёт только под вашим входом."
                    else "Всё отправлено. Данные с этого телефона сотрутся, когда войдёт другой.",
                )
                // Only this button calls onSignOut. The first "Выйти" button below only opens this
                // step.
                BarkButton(
                    text = "Выйти",
                    kind = BarkButtonKind.Danger,
                    size = BarkButtonSize.Large,
                    icon = agency.uxcode.bark.ui.ds.BarkIcon.Logout,
                    onClick = onSignOut,
                )
                BarkButton(
                    text = "Остаться",
                    kind = BarkButtonKind.Stroke,
                    size = BarkButtonSize.Large,
                    onClick = { confirmingSignOut = false },
                )
            } else {
                // Unsent items are flagged before the first tap as well, using pendingText for a
                // title that agrees with the number.
                if (pendingCount > 0) {
                    BarkAlert(
                        tone = Bark.Tone.Warning,
                        title = pendingText(pendingCount),
                        body = "Они сохранены и уйдут, когда вы войдёте снова. Если телефон заберёт другой человек, они не уйдут вовсе.",
                        icon = agency.uxcode.bark.ui.ds.BarkIcon.Warning,
                    )
                }
                BarkButton(
                    text = "Выйти",
                    kind = BarkButtonKind.Stroke,
                    size = BarkButtonSize.Large,
                    icon = agency.uxcode.bark.ui.ds.BarkIcon.Logout,
                    onClick = { confirmingSignOut = true },
                )
            }

            // пока открыт вопрос о выходе, закрытие учётной записи не показывается
            if (onCloseAccount != null && !confirmingSignOut) {
                BarkDivider()

                // This is the second step of account closing. A problem reported by the caller is
                // shown between the warning and the buttons, so it appears next to the action that
                // failed.
                if (confirmingClose) {
                    BarkAlert(
                        tone = Bark.Tone.Warning,
                        title = "Ваши смены, выдачи и отчёты останутся у работодателя",
                        body = "Вход по вашему коду перестанет работать сразу. Доступ выдаст заново администратор организации, если он снова понадобится.",
                    )
                    // причина, по которой закрыть не вышло
                    if (closeProblem != null)
                        BarkAlert(
                            tone = Bark.Tone.Error, title = closeProblem.first, body = closeProblem.second,
                        )
                    // While isClosingAccount is true, only the label changes to the in-progress
                    // wording. The button keeps onCloseAccount as its click handler.
                    BarkButton(
                        text = if (isClosingAccount) "Закрываем…" else "Закрыть запись",
                        kind = BarkButtonKind.Danger,
                        size = BarkButtonSize.Large,
                        icon = agency.uxcode.bark.ui.ds.BarkIcon.Logout,
                        onClick = onCloseAccount,
                    )
                    // Cancelling only clears the local flag. Any closeProblem passed in stays
                    // until the caller clears it, and it shows again the next time this step
                    // opens.
                    BarkButton(
                        text = "Оставить как есть",
                        kind = BarkButtonKind.Stroke,
                        size = BarkButtonSize.Large,
                        onClick = { confirmingClose = false },
                    )
                } else {
                    // The Ghost style keeps this first step quieter than the Danger button used to
                    // confirm.
                    BarkButton(
                        text = "Закрыть учётную запись",
                        kind = BarkButtonKind.Ghost,
                        size = BarkButtonSize.Large,
                        onClick = { confirmingClose = true },
                    )
                    Text(
                        text = "Доступ к приложению исчезнет. Смены и выдачи останутся у работодателя.",
                        color = BarkColors.textSub, style = BarkText.caption,
                    )
                }
            }
        }
    }
}

/**
 * Megabytes here are binary: bytes are divided by 1,048,576 (2^20) and rounded, so 48,000,000
 * bytes gives 45.78, which displays as "46 МБ". Any value below one megabyte, including zero or a
 * negative count, gives the fixed phrase instead of "0 МБ".
 */
fun sizeText(bytes: Long): String {
    val mb = bytes / 1_048_576.0
    return if (mb < 1) "меньше мегабайта" else "${kotlin.math.round(mb).toInt()} МБ"
}

// «N операций ещё не ушли» с согласованием по числу
fun pendingText(n: Int): String {
    // Russian number agreement applies. Endings 11–14 are checked first and take the genitive
    // plural, so 12 and 111 give "операций". Otherwise a last digit of 1 gives the singular (1,
    // 21), 2–4 give "операции" (3, 22), and every other ending gives "операций" (5, 20).
    val noun = when {
        n % 100 in 11..14 -> "операций"
        n % 10 == 1       -> "операция"
        n % 10 in 2..4    -> "операции"
        else              -> "операций"
    }
    // The verb is singular only for endings 1 other than 11, matching the noun rule. So 21 gives
    // "21 операция ещё не ушла" and 11 gives "11 операций ещё не ушли".
    val verb = if (n % 10 == 1 && n % 100 != 11) "не ушла" else "не ушли"
    return "$n $noun ещё $verb"
}

/**
 * This preview shows the pending state. With pendingCount 3 the warning title reads "3 операции
 * ещё не ушли", and 48,000,000 bytes shows as "46 МБ". All optional callbacks are left null, so
 * only the always-present sections appear.
 */
@Preview
@Composable
private fun ProfilePendingPreview() = BarkTheme {
    ProfileScreen(
        displayName = "Ирина", roleText = "Завхоз", usedBytes = 48_000_000L, pendingCount = 3,
        onSignOut = {}, onBack = {},
    )
}

/**
 * This preview shows the clean state. With zero pending, no warning appears before sign-out, and
 * zero bytes shows as the "less than a megabyte" phrase.
 */
@Preview
@Composable
private fun ProfileCleanPreview() = BarkTheme {
    ProfileScreen(
        displayName = "Ирина", roleText = "Завхоз", usedBytes = 0L, pendingCount = 0,
        onSignOut = {}, onBack = {},
    )
}
