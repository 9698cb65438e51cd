/*
 * Renders one chat-feed row from a СтрокаЛенты: optional divider lines above, then a single
 * Сообщение call, all inside one animated Column. Screen-wide state arrives as ids, maps and
 * lookups keyed by the message's localId. Each row narrows that state to its own values: draft,
 * deciding, decidedLabel, swipeHint, dialog and playing. Every callback is forwarded to Сообщение
 * unchanged. It has to be called inside a LazyItemScope, because animateItem comes from that
 * receiver.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.chat.OperationDraft
import agency.uxcode.bark.chat.VoicePlayer
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.hiring.AvitoDialog
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkDividerText

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Ряд ленты: плашка дня / «непрочитанные» + пузырёк, с [animateItem].
 */
@Composable
internal fun LazyItemScope.ChatItemContent(
    item: СтрокаЛенты,
    isMine: (MessageRow) -> Boolean,
    showsAuthor: Boolean,
    drafts: Map<String, OperationDraft>,
    decidingId: String?,
    decidedById: Map<String, String>,
    hintById: (MessageRow) -> String?,
    разговорПоId: (String) -> AvitoDialog?,
    media: MediaCache,
    onOpenDialog: (AvitoDialog) -> Unit,
    onIssue: (MessageRow) -> Unit,
    onReject: (MessageRow) -> Unit,
    onPlay: (MessageRow) -> Unit,
    onOpenDocument: (MessageRow) -> Unit,
    onOpenPhoto: (MessageRow) -> Unit,
    onListen: (MessageRow) -> Unit,
    playingVoiceId: String?,
    голос: VoicePlayer,
    onSwipeReply: (MessageRow) -> Unit,
    onReact: (MessageRow, String) -> Unit,
    onPick: (MessageRow) -> Unit,
    onRetry: (MessageRow) -> Unit,
    onCancel: (MessageRow) -> Unit,
    onConfirmDraft: (MessageRow, reformulated: String?) -> Unit,
) {
    // Read once, so that every lookup below uses the same message, and each per-row value is found
    // by this message's localId.
    val m = item.сообщение
    // The modifier sits on the Column, so the dividers and the bubble enter, move and leave
    // together as one unit instead of animating separately.
    Column(
        modifier = Modifier.animateItem(
            fadeInSpec = tween(Bark.Движение.мс(200)),
            placementSpec = Bark.Движение.прилёт(),
            fadeOutSpec = tween(Bark.Движение.мс(150)),
        ),
    ) {
        // The day divider is drawn only when подписьДня is non-null; a null adds nothing to the
        // row.
        item.подписьДня?.let { BarkDividerText(it) }
        // This check does not depend on the day divider, so both can appear, with the day divider
        // first.
        if (item.чертаНепрочитанного) {
            BarkDividerText("\u043d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0435")
        }
        // deciding and playing are true only when the matching id equals this localId, so a null
        // id marks no row; for example, decidingId "a1" with localId "a1" gives true. dialog is
        // looked up only when entityId is non-null; otherwise разговорПоId is never called and
        // null is passed.
        Сообщение(
            m = m,
            mine = isMine(m),
            showAuthor = showsAuthor,
            groupStart = item.началоГруппы,
            groupEnd = item.конецГруппы,
            draft = drafts[m.localId],
            media = media,
            deciding = decidingId == m.localId,
            decidedLabel = decidedById[m.localId],
            swipeHint = hintById(m),
            dialog = m.entityId?.let(разговорПоId),
            onOpenDialog = onOpenDialog,
            onIssue = onIssue,
            onReject = onReject,
            onPlay = onPlay,
            onOpenDocument = onOpenDocument,
            onOpenPhoto = onOpenPhoto,
            onListen = onListen,
            playing = playingVoiceId == m.localId,
            голос = голос,
            onSwipeReply = onSwipeReply,
            onReact = onReact,
            onPick = onPick,
            onRetry = onRetry,
            onCancel = onCancel,
            onConfirmDraft = onConfirmDraft,
        )
    }
}
