/*
 * Draws one chat message as a bubble, along with the rows that hang below it. Сообщение builds the
 * outer column and the swipeable, clickable bubble. Inside the bubble it stacks the private pieces
 * in a fixed order: forward line, reply quote, Содержимое for the body by kind, the dialog link,
 * Решение, Черновик and Подпись. Reactions, the failed-send row and the swipe hint sit outside the
 * bubble, under it. Every user action leaves through a callback that receives the row, and the
 * only state kept here is the current drag offset.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.calls.CallFormat
import agency.uxcode.bark.chat.ChatReactions
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.chat.OperationDraft
import agency.uxcode.bark.chat.VoicePlayer
import agency.uxcode.bark.data.MessageLocalState
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.hiring.AvitoDialog
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

// Сдвиг пузырька вправо, после которого отпускание значит «ответить».
private val СДВИГ_ОТВЕТА = 64.dp

/**
 * Пузырёк сообщения в ленте чата: автор, пересылка и ответ, содержимое по [MessageRow.kind]
 * (текст, снимок, видео, голос, документ), разговор Авито, решение по заявке, черновик операции,
 * реакции и время. Долгое нажатие выбирает сообщение, сдвиг вправо — ответ на него.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun Сообщение(
    m: MessageRow,
    mine: Boolean,
    showAuthor: Boolean,
    groupStart: Boolean,
    groupEnd: Boolean,
    draft: OperationDraft?,
    media: MediaCache,
    deciding: Boolean,
    decidedLabel: String?,
    swipeHint: String?,
    dialog: AvitoDialog?,
    onOpenDialog: (AvitoDialog) -> Unit,
    onIssue: (MessageRow) -> Unit,
    onReject: (MessageRow) -> Unit,
    onPlay: (MessageRow) -> Unit,
    onOpenDocument: (MessageRow) -> Unit,
    onOpenPhoto: (MessageRow) -> Unit,
    onListen: (MessageRow) -> Unit,
    playing: Boolean,
    голос: VoicePlayer,
    onSwipeReply: (MessageRow) -> Unit,
    onReact: (MessageRow, String) -> Unit,
    onPick: (MessageRow) -> Unit,
    onRetry: (MessageRow) -> Unit,
    onCancel: (MessageRow) -> Unit,
    onConfirmDraft: (MessageRow, reformulated: String?) -> Unit,
) {
    // Drag offset in pixels. It is keyed on localId, so a composition slot reused for another
    // message starts at zero instead of carrying over a half-finished swipe.
    var сдвиг by remember(m.localId) { mutableFloatStateOf(0f) }
    // The threshold converted for the current density. At density 2 it is 128 px, so the 1.5
    // factor in the drag handler caps the bubble's travel at 192 px.
    val порогОтвета = with(LocalDensity.current) { СДВИГ_ОТВЕТА.toPx() }
    // Inside a group the corners that touch the neighbour are small, so consecutive bubbles read
    // as one block.
    val большой = Bark.Radius.bubble
    val малый = Bark.Radius.chip
    // RoundedCornerShape takes its corners in the order topStart, topEnd, bottomEnd, bottomStart.
    // My bubbles vary the end-side corners and others' bubbles vary the start-side ones, so the
    // small corners face the edge the bubble is aligned to. A lone message, which is both start
    // and end of its group, gets four large corners.
    val форма = if (mine) {
        RoundedCornerShape(большой, if (groupStart) большой else малый, if (groupEnd) большой else малый, большой)
    } else {
        RoundedCornerShape(if (groupStart) большой else малый, большой, большой, if (groupEnd) большой else малый)
    }
    // A new group gets the larger gap above it, while messages inside a group sit half a small
    // step apart.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(top = if (groupStart) Bark.Space.x2 else Bark.Space.x1 / 2),
        horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
    ) {
        // The author name is drawn once per group, only on others' messages and only when the
        // caller asks for it. It is skipped when the name is null or blank.
        if (showAuthor && !mine && groupStart && !m.authorName.isNullOrBlank()) {
            Text(m.authorName, style = BarkText.caption, color = BarkColors.accent,
                modifier = Modifier.padding(start = Bark.Space.x3, bottom = Bark.Space.x1))
        }
        // Modifier order matters here. The offset moves the clipped, coloured bubble as a whole,
        // and the padding comes last, so it lies inside the background and inside the touch area.
        // A single tap does nothing. A long press picks the message, and a double tap sends 👍
        // through the same onReact the reaction chips use.
        Box(
            modifier = Modifier
                .offset { IntOffset(сдвиг.roundToInt(), 0) }
                .widthIn(max = 300.dp)
                .clip(форма)
                .background(if (mine) BarkColors.bubbleMine else BarkColors.bubbleTheirs)
                .pointerInput(m.localId) {
                    // Only a rightward drag moves the bubble; letting go past the threshold
                    // answers this message, and the bubble springs back either way.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (сдвиг >= порогОтвета) onSwipeReply(m)
                            сдвиг = 0f
                        },
                        onDragCancel = { сдвиг = 0f },
                    ) { _, dx -> сдвиг = (сдвиг + dx).coerceIn(0f, порогОтвета * 1.5f) }
                }
                .combinedClickable(
                    onClick = {},
                    onLongClick = { onPick(m) },
                    onDoubleClick = { onReact(m, "👍") },
                )
                .padding(horizontal = Bark.Space.x3, vertical = Bark.Space.x2),
        ) {
            // Every piece below is optional except Содержимое and Подпись, so the spacing applies
            // only between pieces that actually draw.
            Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
                // The forward line appears only when the forwarded author's name is known.
                m.forwardedAuthorName?.let {
                    Text("Переслано от $it", style = BarkText.caption, color = BarkColors.textSub)
                }
                // Whether the quote block appears depends only on replyToServerId. The quoted
                // author line is optional, and the preview falls back to the word «сообщение» and
                // is cut to two lines.
                if (m.replyToServerId != null) {
                    Column(
                        Modifier.clip(RoundedCornerShape(Bark.Radius.chip))
                            .background(BarkColors.surface).padding(Bark.Space.x2),
                    ) {
                        m.replyAuthorName?.let { Text(it, style = BarkText.caption, color = BarkColors.accent) }
                        Text(m.replyPreview ?: "сообщение", style = BarkText.caption, color = BarkColors.textSub, maxLines = 2)
                    }
                }
                // The body is chosen by message kind. The handlers passed on are the ones for
                // opening media, documents and voice.
                Содержимое(m, media, playing, голос, onPlay, onOpenDocument, onOpenPhoto, onListen)
                if (dialog != null) {
                    // A name "Склад" with status "Новый" gives «Авито · Склад · Новый», and a
                    // blank status leaves «Авито · Склад». Tapping the line hands the dialog to
                    // onOpenDialog.
                    Text(
                        "Авито · ${dialog.имя}" + dialog.status_title.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty(),
                        style = BarkText.label, color = BarkColors.primary,
                        modifier = Modifier.clickable { onOpenDialog(dialog) }.padding(vertical = Bark.Space.x1),
                    )
                }
                // Решение decides for itself whether to draw. It returns at once for rows that are
                // not incoming cash requests, and Черновик draws only when a draft was passed.
                Решение(m, mine, deciding, decidedLabel, onIssue, onReject)
                if (draft != null) Черновик(m, draft, onConfirmDraft)
                // Подпись is an extension on ColumnScope, which it needs so it can align itself to
                // the end of this column.
                Подпись(m, mine)
            }
        }
        // Entries with a zero count are dropped before drawing. For example, 👍 with count 0 and ❤
        // with count 2 leave a single chip, «❤ 2». If nothing is left, no row is drawn.
        val реакции = ChatReactions.decode(m.reactionsJson).filter { it.count > 0 }
        if (реакции.isNotEmpty()) {
            Row(Modifier.padding(top = Bark.Space.x1), horizontalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
                реакции.forEach { р ->
                    // Tapping a reaction toggles it for me; mine are drawn on the accent tint.
                    Text(
                        "${р.emoji} ${р.count}", style = BarkText.caption,
                        color = if (р.mine) BarkColors.onPrimary else BarkColors.textStrong,
                        modifier = Modifier.clip(RoundedCornerShape(Bark.Radius.control))
                            .background(if (р.mine) BarkColors.accent else BarkColors.surface)
                            .clickable { onReact(m, р.emoji) }
                            .padding(horizontal = Bark.Space.x2, vertical = Bark.Space.x1 / 2),
                    )
                }
            }
        }
        // The failed-send row appears only in the FAILED state. It shows the stored reason or the
        // fallback «Не ушло», and both actions pass the row back to the caller.
        if (m.localState == MessageLocalState.FAILED) {
            Row(Modifier.padding(top = Bark.Space.x1), horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3)) {
                Text(m.failReason ?: "Не ушло", style = BarkText.caption, color = BarkColors.error)
                Text("Повторить", style = BarkText.caption, color = BarkColors.primary,
                    modifier = Modifier.clickable { onRetry(m) })
                Text("Убрать", style = BarkText.caption, color = BarkColors.textSub,
                    modifier = Modifier.clickable { onCancel(m) })
            }
        }
        // The hint is drawn only under the last bubble of a group, so a run of messages shows it
        // once.
        if (swipeHint != null && groupEnd) {
            Text(swipeHint, style = BarkText.caption, color = BarkColors.textSub,
                modifier = Modifier.padding(top = Bark.Space.x1, start = Bark.Space.x3, end = Bark.Space.x3))
        }
    }
}

/** Содержимое пузырька по виду сообщения. */
@Composable
private fun Содержимое(
    m: MessageRow,
    media: MediaCache,
    playing: Boolean,
    голос: VoicePlayer,
    onPlay: (MessageRow) -> Unit,
    onOpenDocument: (MessageRow) -> Unit,
    onOpenPhoto: (MessageRow) -> Unit,
    onListen: (MessageRow) -> Unit,
) {
    // A blank body counts as no text, so whitespace-only captions produce no empty line.
    val текст = m.body?.takeIf { it.isNotBlank() }
    // Kinds are matched as plain strings. Plain text and any kind not listed fall to the last
    // branch, which shows the body or an empty string.
    when (m.kind) {
        "photo" -> {
            // The file id goes into a local so the null check holds. A photo without a file id
            // shows only its caption.
            val fid = m.fileId
            if (fid != null) ChatImage(fid, media, onOpen = { onOpenPhoto(m) })
            текст?.let { Text(it, style = BarkText.body, color = BarkColors.textStrong) }
        }
        "video", "video_note" -> Вложение(
            BarkIcon.VideoCall,
            if (m.kind == "video_note") "Видеокружок" else "Видео",
            текст,
        ) { onPlay(m) }
        "voice" -> {
            // The position is read at composition; a playing voice shows how far it has got.
            val подпись = if (playing) {
                // Position and duration are treated as milliseconds. Each is clamped at zero, then
                // turned into whole seconds by integer division, so 65 400 ms becomes 65 s and -1
                // becomes 0. The values are read only when this recomposes.
                val играет = CallFormat.duration(maxOf(0, голос.position()) / 1000)
                "Играет · $играет из ${CallFormat.duration(maxOf(0, голос.duration()) / 1000)}"
            } else {
                "Голосовое — послушать"
            }
            // A voice message's subtitle is its transcript, not its body. A null transcript leaves
            // the row without a second line.
            Вложение(BarkIcon.Chat, подпись, m.transcript) { onListen(m) }
        }
        "document" -> Вложение(BarkIcon.Report, m.attachName ?: текст ?: "Документ", "Открыть") { onOpenDocument(m) }
        else -> Text(текст.orEmpty(), style = BarkText.body, color = BarkColors.textStrong)
    }
}

/** Строка вложения: значок, название и пояснение; нажатие открывает. */
@Composable
private fun Вложение(значок: BarkIcon, название: String, пояснение: String?, onClick: () -> Unit) {
    // The whole row is one click target, so tapping the icon, the title or the subtitle all run
    // the same handler.
    Row(
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = Bark.Space.x1),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
    ) {
        BarkIconView(значок, size = BarkIconSize.Control, tint = BarkColors.primary)
        Column {
            Text(название, style = BarkText.label, color = BarkColors.textStrong)
            // The second line is drawn only when an explanation is given.
            пояснение?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
        }
    }
}

/** Выдать или отказать по заявке на деньги, пришедшей сообщением. */
@Composable
private fun Решение(
    m: MessageRow,
    mine: Boolean,
    deciding: Boolean,
    decidedLabel: String?,
    onIssue: (MessageRow) -> Unit,
    onReject: (MessageRow) -> Unit,
) {
    // Buttons appear only when three conditions all hold: the linked entity is "cash_request", it
    // has an id, and the message is someone else's. My own requests never show decision controls.
    if (m.entity != "cash_request" || m.entityId == null || mine) return
    // The order sets priority. A decided label beats the in-progress state, which beats the
    // buttons, so the buttons stay hidden while a decision is pending.
    when {
        // The server's answer, once there is one, replaces the buttons for good.
        decidedLabel != null -> Text(decidedLabel, style = BarkText.label, color = BarkColors.accept)
        deciding -> Text("Решаю…", style = BarkText.caption, color = BarkColors.textSub)
        else -> Row(horizontalArrangement = Arrangement.spacedBy(Bark.Space.x4)) {
            // Both handlers receive the whole row, which carries the request's entityId.
            Text("Выдать", style = BarkText.action, color = BarkColors.primary,
                modifier = Modifier.clickable { onIssue(m) }.padding(vertical = Bark.Space.x1))
            Text("Отказать", style = BarkText.action, color = BarkColors.error,
                modifier = Modifier.clickable { onReject(m) }.padding(vertical = Bark.Space.x1))
        }
    }
}

/** Черновик операции, собранный из сообщения: что поняли и кнопка провести. */
@Composable
private fun Черновик(m: MessageRow, draft: OperationDraft, onConfirmDraft: (MessageRow, String?) -> Unit) {
    Column(
        Modifier.clip(RoundedCornerShape(Bark.Radius.compactCard)).background(BarkColors.surface)
            .padding(Bark.Space.x2),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x1),
    ) {
        // Only the known parts are joined with « · ». With a category and an amount but no
        // recipient, the line holds those two parts and no arrow.
        val что = listOfNotNull(
            draft.category_title,
            draft.amount?.let { MoneyFormat.money(it) },
            draft.recipient_name?.let { "→ $it" },
        ).joinToString(" · ")
        // When the draft has no category, no amount and no recipient, the joined text is empty and
        // the generic «Операция» is shown instead.
        Text(что.ifEmpty { "Операция" }, style = BarkText.label, color = BarkColors.textStrong)
        if (draft.note.isNotBlank()) Text(draft.note, style = BarkText.caption, color = BarkColors.textSub)
        // The reformulated argument is always null from here, so confirming uses the draft exactly
        // as shown.
        Text("Провести", style = BarkText.action, color = BarkColors.primary,
            modifier = Modifier.clickable { onConfirmDraft(m, null) }.padding(vertical = Bark.Space.x1))
    }
}

/** Время, правка, закреп и доставка в углу пузырька. */
@Composable
private fun ColumnScope.Подпись(m: MessageRow, mine: Boolean) {
    // Aligned to the end of the bubble's column, whichever side the bubble itself sits on.
    Row(
        modifier = Modifier.align(Alignment.End),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (m.isPinned) Text("📌", style = BarkText.caption)
        if (m.editedAt != null) Text("изменено", style = BarkText.caption, color = BarkColors.textSub)
        // The server's time is preferred, and the device's time is used until the server has
        // assigned one.
        Text(TimeText.clock(m.createdAtServer ?: m.createdAtDevice), style = BarkText.caption, color = BarkColors.textSub)
        // The states are compared with <, so any state ordered below AT_SERVER shows the clock on
        // my own messages. Others' messages never show it.
        if (mine && m.localState < MessageLocalState.AT_SERVER) {
            BarkIconView(BarkIcon.Time, size = BarkIconSize.Inline, tint = BarkColors.textSub)
        }
    }
}
