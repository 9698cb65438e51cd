/*
 * Draws the whole assistant chat screen from the values passed in: a header, then either example
 * questions when there are no turns or the list of turns, then a bottom bar with an optional
 * problem row and the input row. The screen holds no state of its own. The caller owns the turns,
 * draft, flags and problem text, and gets every user action back through the callbacks. Each turn
 * is drawn by Вопрос when it has a question, otherwise by Ответ when it has an answer. The single
 * button next to the field switches between voice input and asking, depending on whether the draft
 * is blank.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AssistantModel
import agency.uxcode.bark.chat.AssistantAnswer
import agency.uxcode.bark.chat.AssistantQuery
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBotFace
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButtonKind
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkBotAvatar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkTextField

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

/** Сколько примеров вопросов показывать на пустом экране. */
const val ПРИМЕРОВ_ПОМОЩНИКА = 6

/**
 * Экран помощника: беседа, примеры вопросов на пустом экране и поле ввода,
 * в котором пустое поле отдаёт кнопку голосовому вводу.
 */
@Composable
fun AssistantScreen(
    turns: List<AssistantModel.Turn>,
    /** Каталог вопросов; на пустом экране из него показываются примеры. */
    queries: List<AssistantQuery>,
    draft: String,
    isAsking: Boolean,
    problem: String?,
    onDraft: (String) -> Unit,
    onAsk: () -> Unit,
    onAskExample: (String) -> Unit,
    onDismissProblem: () -> Unit,
    /** Повторить последнюю просьбу; null — кнопки «Повторить» нет. */
    onRetry: (() -> Unit)? = null,
    /** Спросить голосом: кнопка на месте отправки, пока поле пусто. */
    onVoice: () -> Unit = {},
    isRecording: Boolean = false,
    isHearing: Boolean = false,
    onClear: () -> Unit,
    onBack: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // imePadding shrinks this column by the keyboard height. Because the middle area takes
        // weight(1f), that area is what shrinks, and the input bar stays visible above the
        // keyboard.
        Column(Modifier.fillMaxSize().imePadding()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BarkIconButton(BarkIcon.ChevronLeft, "Назад", onClick = onBack)
                Spacer(Modifier.width(Bark.Space.x2))
                BarkBotAvatar(face = BarkBotFace.Assistant)
                Spacer(Modifier.width(Bark.Space.x2))
                // The title column takes all leftover width, which pushes the clear link to the
                // right edge. maxLines = 1 keeps the subtitle from growing the header.
                Column(Modifier.weight(1f)) {
                    Text("Помощник", color = BarkColors.textStrong, style = BarkText.value)
                    Text(
                        "отвечает числами из системы",
                        color = BarkColors.textSub,
                        maxLines = 1,
                        style = BarkText.caption,
                    )
                }
                // The clear link appears only once there is at least one turn. With an empty list
                // there is nothing to clear, and the examples panel shows instead.
                if (turns.isNotEmpty()) {
                    BarkLinkButton("Начать заново", onClick = onClear, icon = BarkIcon.Remove)
                }
            }

            // Both branches take weight(1f), so the bottom bar stays at the bottom whether the
            // examples or the history are shown.
            if (turns.isEmpty()) {
                Column(
                    Modifier
                        .weight(1f)
                        .padding(horizontal = Bark.Space.screenH),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                ) {
                    // Each example button passes its hint string straight to onAskExample, and the
                    // draft is not touched. For example, with ten queries where the first and
                    // third have no hint, the buttons show the hints of the 2nd and the 4th to 7th
                    // queries. With fewer than six hinted queries all are shown, and with none
                    // only this empty state remains.
                    BarkEmptyState(
                        title = "О чём можно спросить",
                        body = "Помощник отвечает числами из системы и показывает, откуда их взял. " +
                            "Считает при этом не он, а система.",
                        art = BarkEmptyArt.Assistant,
                    )

                    // Entries without a hint are skipped before the list is cut to six, so later
                    // queries with a hint fill the place of earlier ones without one.
                    queries.mapNotNull { it.подсказка }.take(ПРИМЕРОВ_ПОМОЩНИКА).forEach { example ->
                        BarkButton(
                            example,
                            onClick = { onAskExample(example) },
                            kind = BarkButtonKind.Stroke,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            } else {
                // Only visible turns are composed. The vertical contentPadding keeps the first and
                // last bubbles off the edges of the list area.
                LazyColumn(
                    Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                ) {
                    // No key is given, so items are identified by their position in turns.
                    items(turns) { turn ->
                        when {
                            // The question is checked first, so a turn with both fields set shows
                            // only the question bubble. A turn with neither field set renders
                            // nothing but still takes a slot in the list.
                            turn.question != null -> Вопрос(turn.question)
                            turn.answer != null -> Ответ(turn.answer)
                        }
                    }
                }
            }

            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
            ) {
                // The row shows for any non-null problem, so an empty string still shows the icon
                // and the buttons.
                if (problem != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        BarkIconView(BarkIcon.Warning, size = BarkIconSize.Inline, tint = BarkColors.error)
                        Spacer(Modifier.width(Bark.Space.x2))
                        // weight(1f) lets a long message wrap while the links keep their place at
                        // the right.
                        Text(
                            problem,
                            color = BarkColors.textStrong,
                            style = BarkText.caption,
                            modifier = Modifier.weight(1f),
                        )
                        // The retry link exists only when the caller passes onRetry. The default
                        // null hides it, and the dismiss link is always present.
                        if (onRetry != null) {
                            BarkLinkButton("Повторить", onClick = onRetry)
                            Spacer(Modifier.width(Bark.Space.x2))
                        }
                        BarkLinkButton("Понятно", onClick = onDismissProblem)
                    }
                }
                // Children align to the bottom edge, so if the field is taller than the button,
                // the button lines up with its bottom.
                Row(verticalAlignment = Alignment.Bottom) {
                    // The indicator sits before the field while either flag is set. When both are
                    // true, isHearing wins and its caption is shown.
                    if (isRecording || isHearing) {
                        // Состояние голосового ввода: идёт запись или разбор сказанного.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            BarkIconView(BarkIcon.Error, size = BarkIconSize.Inline, tint = BarkColors.error)
                            Spacer(Modifier.width(Bark.Space.x2))
                            Text(
                                if (isHearing) "Разбираю сказанное" else "Идёт запись",
                                color = BarkColors.textSub,
                                style = BarkText.caption,
                            )
                        }
                    }
                    // The field gets the width left over after the indicator and the button.
                    BarkTextField("", draft, onDraft, modifier = Modifier.weight(1f), placeholder = "Спросите словами")
                    Spacer(Modifier.width(Bark.Space.x2))
                    // Пусто в поле → микрофон; набрали букву — на том же месте кнопка отправки.
                    val пусто = draft.isBlank()
                    // Traced cases: a blank draft while recording gives Send, "Закончить" and
                    // onVoice. A blank draft while not recording gives Mic, "Спросить голосом" and
                    // onVoice. Any non-blank draft gives Send and onAsk. A draft of only spaces
                    // counts as blank, so tapping starts voice rather than asking. Both recording
                    // states call the same onVoice, so the caller must decide from its own state
                    // whether to start or stop.
                    val иконка = if (пусто) (if (isRecording) BarkIcon.Send else BarkIcon.Mic) else BarkIcon.Send
                    BarkIconButton(
                        icon = if (пусто && isRecording) BarkIcon.Send else иконка,
                        contentDescription = when {
                            пусто && isRecording -> "Закончить"
                            пусто -> "Спросить голосом"
                            isAsking -> "Считаю"
                            else -> "Спросить"
                        },
                        onClick = if (пусто) onVoice else onAsk,
                        kind = BarkIconButtonKind.Primary,
                    )
                }
            }
        }
    }
}

/** Пузырь вопроса пользователя, прижатый вправо. */
@Composable
private fun Вопрос(text: String) {
    // Arrangement.End pushes the bubble to the right. Clipping comes before background so the fill
    // follows the rounded corners, and padding comes after it so the space falls inside the fill.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        Text(
            text,
            color = BarkColors.textStrong,
            style = BarkText.body,
            modifier = Modifier
                .clip(RoundedCornerShape(Bark.Radius.bubble))
                .background(BarkColors.bubbleMine)
                .padding(horizontal = Bark.Space.x3, vertical = Bark.Space.x2),
        )
    }
}

/** Пузырь ответа: текст, факты, источник, предупреждение и примечание. */
@Composable
private fun Ответ(answer: AssistantAnswer) {
    // Unlike the question bubble, the answer fills the full width. It keeps the same
    // clip-then-background order so the fill is rounded.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Bark.Radius.bubble))
            .background(BarkColors.bubbleTheirs)
            .padding(Bark.Space.x3),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
    ) {
        Text(answer.answer, color = BarkColors.textStrong, style = BarkText.body)

        // The divider and facts appear only when there is at least one fact. SpaceBetween puts
        // each title at the left and its value at the right.
        if (answer.facts.isNotEmpty()) {
            BarkDivider()
            answer.facts.forEach { f ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(f.title, color = BarkColors.textSub, style = BarkText.caption)
                    Text(f.value, color = BarkColors.textStrong, style = BarkText.value)
                }
            }
        }

        // The source line is skipped when the source is empty or only whitespace.
        if (answer.source.isNotBlank()) {
            Text(
                "проверить: ${answer.source}",
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
        }

        // Ответ сформулирован моделью, а числа в нём не сверились с данными — предупреждаем.
        if (answer.by_model && !answer.numbers_verified) {
            // The warning needs both by_model true and numbers_verified false. An answer not made
            // by the model never shows it, whatever numbers_verified holds.
            Row(verticalAlignment = Alignment.CenterVertically) {
                BarkIconView(BarkIcon.Warning, size = BarkIconSize.Inline, tint = BarkColors.error)
                Spacer(Modifier.width(Bark.Space.x2))
                Text(
                    "Числа в этой фразе не сошлись с данными. Проверьте на экране сами.",
                    color = BarkColors.error,
                    style = BarkText.caption,
                )
            }
        }

        // The note shows whenever it is non-null. An empty string still adds an empty caption line
        // along with its spacing.
        answer.note?.let {
            Text(it, color = BarkColors.textSub, style = BarkText.caption)
        }
    }
}
