/*
 * Renders one Avito conversation in Compose: AvitoDialogScreen shows a spinner, an error state or
 * the loaded conversation, depending on state.журнал and state.isLoading. The loaded view stacks,
 * top to bottom, a status line, a scrolling feed, the assistant's suggested replies, an optional
 * error line and the takeover panel. Messages are split on the предложение flag, so each one
 * appears either in the feed or among the suggestions, never both. The screen holds no state of
 * its own: data comes in through AvitoDialogState and черновик, and every action goes out through
 * callbacks. The draft is hoisted, so the caller must pass what onЧерновик receives back as
 * черновик, or the text field will not change.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.hiring.AvitoDialog
import agency.uxcode.bark.hiring.AvitoDialogLog
import agency.uxcode.bark.hiring.AvitoMessage
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkSurface
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField
import agency.uxcode.bark.ui.ds.BarkTopBar
import agency.uxcode.bark.ui.ds.поверхность

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.shape.RoundedCornerShape

/**
 * Экран одного разговора с Авито: лента, предложения помощника и поле ответа соискателю.
 */
@Composable
fun AvitoDialogScreen(
    state: AvitoDialogState,
    черновик: String,
    onЧерновик: (String) -> Unit,
    onSend: () -> Unit,
    onResume: () -> Unit,
    onApprove: (AvitoMessage) -> Unit,
    onDiscard: (AvitoMessage) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    /** Получает причину, когда нажимают на кнопку, недоступную при [AvitoDialogState.mayOperate] false. */
    onBlocked: (String) -> Unit = {},
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // imePadding shrinks the column while the keyboard is open, so the takeover panel at the
        // bottom stays visible above it.
        Column(modifier = Modifier.fillMaxSize().imePadding()) {
            // The title falls back to the generic word while the log is absent or has no name, for
            // example during the first load.
            BarkTopBar(
                title = state.журнал?.диалог?.имя ?: "Разговор",
                onBack = onBack,
            )

            // Branch order matters: the spinner shows only when nothing has loaded yet. Once a log
            // exists, a reload keeps the old content on screen instead of going back to the
            // spinner.
            when {
                state.журнал == null && state.isLoading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = BarkColors.accent) }

                // This branch is reached when there is no log and nothing is loading, such as
                // after a failed request. The server's problem text is preferred over the generic
                // detail.
                state.журнал == null -> BarkErrorState(
                    title = "Разговор не приехал",
                    detail = state.problem
                        ?: "Сервер не ответил. Попробуйте ещё раз.",
                    onRetry = onRetry,
                )

                else -> {
                    // The log is non-null here because both branches above handle the null case.
                    val log = state.журнал
                    СостояниеРазговора(log.диалог)
                    // weight(1f) gives the feed all the height left over, which pins the
                    // suggestions and the takeover panel to the bottom.
                    Лента(
                        log = log,
                        modifier = Modifier.weight(1f),
                    )
                    Предложения(log = log, isBusy = state.isBusy, onApprove = onApprove, onDiscard = onDiscard)
                    // The error line appears only while сказать is non-null, between the
                    // suggestions and the reply field.
                    state.сказать?.let {
                        Text(
                            text = it,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x1),
                            color = Bark.Tone.Error.text,
                            style = BarkText.value,
                        )
                    }
                    Перехват(
                        dialog = log.диалог,
                        черновик = черновик,
                        isBusy = state.isBusy,
                        mayOperate = state.mayOperate,
                        onЧерновик = onЧерновик,
                        onSend = onSend,
                        onResume = onResume,
                        onBlocked = onBlocked,
                    )
                }
            }
        }
    }
}

/** Строка о том, кто сейчас ведёт разговор. */
@Composable
private fun СостояниеРазговора(dialog: AvitoDialog) {
    // The order of checks sets priority. A paused dialog reads as operator-led whatever its
    // status, so paused with "finished" still shows the first line. Any unrecognised status falls
    // through to the assistant line.
    val text = when {
        dialog.на_паузе -> "Разговор ведёте вы, помощник молчит"
        dialog.status == "waiting_operator" -> "Помощник передал разговор вам"
        dialog.status == "finished" -> "Разговор закончен"
        dialog.status == "operator" -> "Разговор ведёт человек"
        else -> "Отвечает помощник"
    }
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(BarkColors.surface)
            .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
        color = BarkColors.textSub,
        style = BarkText.caption,
    )
}

/**
 * Лента разговора: выясненные поля, открытые передачи и реплики без предложений помощника.
 */
@Composable
private fun Лента(log: AvitoDialogLog, modifier: Modifier = Modifier) {
    // Suggestions are removed here because Предложения draws them outside the list. This is the
    // exact inverse of its filter.
    val сообщения = log.сообщения.filterNot { it.предложение }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = Bark.Space.screenH, vertical = Bark.Space.x3),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
    ) {
        // The fields card appears only when at least one field is known. A field with a null value
        // is shown as a dash, for example "city: —".
        if (log.поля.isNotEmpty()) {
            item {
                BarkCard(
                    title = "Что выяснено",
                    surface = BarkSurface.Plate,
                ) {
                    log.поля.forEach { field ->
                        Text(
                            text = field.field_code + ": " + (field.value_text ?: "—"),
                            color = BarkColors.textStrong,
                            style = BarkText.value,
                        )
                    }
                }
            }
        }
        // Only open handoffs, those with a null resolved_at, get a card, one per handoff. Reason
        // and detail are joined with ". ", and a null part is skipped rather than printed.
        log.передачи.filter { it.resolved_at == null }.forEach { handoff ->
            item {
                BarkCard(
                    title = "Передан вам",
                    surface = BarkSurface.Plate,
                ) {
                    Text(
                        text = listOfNotNull(handoff.reason_title, handoff.detail).joinToString(". "),
                        color = BarkColors.textStrong,
                        style = BarkText.value,
                    )
                }
            }
        }
        // Keying by id keeps each row's identity stable when the list updates. Compose requires
        // keys to be unique, so two messages with the same id would fail here.
        items(
            сообщения,
            key = { it.id },
        ) { message ->
            Реплика(message = message)
        }
    }
}

/**
 * Одна реплика: служебное сообщение площадки — строкой по центру,
 * реплика соискателя — слева, наша — справа.
 */
@Composable
fun Реплика(message: AvitoMessage) {
    // Platform service messages get a centred caption with no bubble, then the function returns
    // early so the bubble code below never runs for them.
    if (message.служебное_площадки) {
        Text(
            text = message.текст ?: "Служебное сообщение площадки",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Bark.Space.x1),
            color = BarkColors.textSub,
            style = BarkText.caption,
            textAlign = TextAlign.Center,
        )
        return
    }
    // Anything not from the applicant, whether assistant or human operator, counts as our side and
    // is aligned to the right.
    val справа = !message.соискатель
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (справа) Alignment.End else Alignment.Start,
    ) {
        // The bubble takes 86% of the width. The outer column's alignment pushes it to the left or
        // right edge.
        Column(
            modifier = Modifier
                .fillMaxWidth(fraction = 0.86f)
                .поверхность(
                    if (справа) BarkSurface.Raised else BarkSurface.Plate,
                    RoundedCornerShape(Bark.Radius.card),
                )
                .padding(Bark.Space.x3),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.x1),
        ) {
            // The header joins the parts that exist with " · ". A blank title and a null name are
            // dropped, so title "Рекрутёр" with a null name shows just "Рекрутёр".
            Text(
                text = listOfNotNull(
                    message.author_title.takeIf { it.isNotBlank() },
                    message.author_name,
                ).joinToString(" · "),
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
            Text(
                text = message.текст ?: "Текст стёрт",
                color = BarkColors.textStrong,
                style = BarkText.body,
            )
            // Delivery state is shown only for messages not yet in the "sent" state, and only when
            // there is a non-blank label to show.
            if (message.state != "sent" && message.state_title.isNotBlank()) {
                Text(
                    text = message.state_title,
                    color = BarkColors.textSub,
                    style = BarkText.caption,
                )
            }
        }
    }
}

/** Предложенные помощником ответы: карточка с кнопками «Отправить» и «Отклонить». */
@Composable
private fun Предложения(
    log: AvitoDialogLog,
    isBusy: Boolean,
    onApprove: (AvitoMessage) -> Unit,
    onDiscard: (AvitoMessage) -> Unit,
) {
    // These are the same messages Лента filters out. Each one gets its own card with its own pair
    // of buttons.
    val запросы = log.сообщения.filter { it.предложение }
    // With no suggestions, the whole block is left out so it adds no padding.
    if (запросы.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Bark.Space.screenH)
            .padding(bottom = Bark.Space.x2),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
        horizontalAlignment = Alignment.Start,
    ) {
        запросы.forEach { message ->
            BarkCard(
                title = "Помощник предлагает ответить",
                surface = BarkSurface.Plate,
            ) {
                Text(
                    text = message.текст ?: "Текст стёрт",
                    color = BarkColors.textStrong,
                    style = BarkText.body,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons share one isBusy flag, so while any request is running, every
                    // suggestion card shows loading at once.
                    BarkButton(
                        text = "Отправить",
                        modifier = Modifier.weight(1f),
                        loading = isBusy,
                        onClick = { onApprove(message) },
                    )
                    BarkButton(
                        text = "Отклонить",
                        modifier = Modifier.weight(1f),
                        kind = BarkButtonKind.Stroke,
                        loading = isBusy,
                        onClick = { onDiscard(message) },
                    )
                }
            }
        }
    }
}

/** Поле перехвата и кнопки «написать соискателю / вернуть помощника». */
@Composable
private fun Перехват(
    dialog: AvitoDialog,
    черновик: String,
    isBusy: Boolean,
    mayOperate: Boolean,
    onЧерновик: (String) -> Unit,
    onSend: () -> Unit,
    onResume: () -> Unit,
    onBlocked: (String) -> Unit,
) {
    // Почему писать нельзя: одна причина для обеих кнопок и для onBlocked.
    val reason = if (mayOperate) {
        // Null means the user may write. A non-null reason disables both buttons below and is
        // passed to onBlocked when one is pressed.
        null
    } else {
        "Писать соискателям может рекрутёр. Вам этот разговор виден, но отвечает в нём помощник."
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BarkColors.surface)
            .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x3),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
        horizontalAlignment = Alignment.Start,
    ) {
        // A paused dialog offers to hand the conversation back to the assistant. Otherwise a hint
        // warns that sending a message will pause the assistant.
        if (dialog.на_паузе) {
            BarkButton(
                text = "Вернуть помощника",
                kind = BarkButtonKind.Stroke,
                loading = isBusy,
                endGlyph = BarkIcon.Retry,
                disabledReason = reason,
                onBlocked = onBlocked,
                onClick = onResume,
            )
        } else {
            BarkInlineHint(
                text = "После вашего сообщения помощник встанет на паузу по этому разговору и будет молчать, пока вы не вернёте его.",
            )
        }
        // The field is bound directly to the hoisted draft and has no label of its own; the
        // placeholder alone explains it.
        BarkTextField(
            label = "",
            value = черновик,
            onValueChange = onЧерновик,
            modifier = Modifier.fillMaxWidth(),
            placeholder = "Ваш ответ соискателю",
        )
        // The role reason takes precedence over the empty-draft reason. With mayOperate false, the
        // role text shows whatever the draft holds. With mayOperate true and a draft of only
        // spaces, the empty-text hint shows. Only a non-blank draft leaves the button enabled.
        BarkButton(
            text = "Написать соискателю",
            loading = isBusy,
            endGlyph = BarkIcon.Send,
            disabledReason = reason ?: if (черновик.isBlank()) "Наберите текст: пустое сообщение соискателю не уйдёт." else null,
            onBlocked = onBlocked,
            onClick = onSend,
        )
    }
}
