/*
 * Renders a bare MessageRow through Сообщение, without a СтрокаЛенты wrapper: no divider lines, no
 * animateItem modifier and no drafts map. Screen-wide state comes in as ids, maps and lookups
 * keyed by localId and is narrowed to this row. Callbacks are passed through unchanged. The
 * parameter set matches ChatItemContent, apart from the item wrapper and drafts.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.chat.VoicePlayer
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.hiring.AvitoDialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Ряд как есть — без группировки, плашки дня и черновика.
 */
@Composable
internal fun LazyItemScope.ChatRowContent(
    m: MessageRow,
    isMine: (MessageRow) -> Boolean,
    showsAuthor: Boolean,
    media: MediaCache,
    decidingId: String?,
    decidedById: Map<String, String>,
    hintById: (MessageRow) -> String?,
    разговорПоId: (String) -> AvitoDialog?,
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
    // Both grouping flags are fixed to false and draft to null, so each row is drawn on its own
    // with no pending draft. deciding, decidedLabel, playing and dialog are derived exactly as in
    // ChatItemContent; for example, a null playingVoiceId marks no row as playing.
    Сообщение(
        m = m,
        mine = isMine(m),
        showAuthor = showsAuthor,
        groupStart = false,
        groupEnd = false,
        draft = null,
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
