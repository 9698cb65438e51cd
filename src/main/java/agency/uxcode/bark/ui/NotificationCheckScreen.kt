/*
 * Draws a notification-delivery check screen entirely from a NotificationCheck.State that the
 * caller supplies. The screen shows a verdict banner, a card of numbered delivery steps, an
 * optional note, a start button and a lock-screen hint. It keeps no state of its own: taps go out
 * through onCheck, onFix and onBack, and nothing on screen changes until the caller passes in a
 * new State. Each step row gets its status text from словоСостояния and its fix-button label from
 * названиеКнопки. Both are plain public functions, so they can be checked without Compose. A
 * preview builds the screen from a passed, three-step state.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationCheck
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkIconView

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview

/**
 * Экран «Проверить уведомления»: итог проверки, список шагов доставки
 * с исправлениями и кнопка запуска проверки.
 */
@Composable
fun NotificationCheckScreen(
    state: NotificationCheck.State,
    onCheck: () -> Unit,
    onFix: (NotificationCheck.Fix) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxSize is chained after it, so the caller can add
    // padding or other layout around a surface that still fills the space it is given.
    Surface(modifier = modifier.fillMaxSize(), color = BarkColors.bg) {
        // verticalScroll is applied before padding, so the padding lies inside the scrolled
        // content and moves with it; a long step list stays reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
        ) {
            BarkBackBar(onBack = onBack)
            Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
                // The heading semantics mark the title as a heading, so accessibility services can
                // jump to it.
                Text(
                    text = "Проверить уведомления",
                    style = BarkText.title,
                    color = BarkColors.textStrong,
                    modifier = Modifier.semantics { heading() },
                )
                Text(
                    text = "Покажет, где останавливается дорога уведомления до этого телефона.",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }
            // The banner draws nothing while headline is null, so a state with no headline shows
            // just the step list below.
            ИтогПроверки(state)
            /* ---------- список проверок ---------- */
            BarkCard {
                Column(verticalArrangement = Arrangement.Top) {
                    // Dividers go only between rows because index 0 skips one. Three steps give
                    // two dividers, and an empty list leaves the card empty.
                    state.steps.forEachIndexed { index, step ->
                        if (index > 0) {
                            BarkDivider()
                        }
                        // номер is the zero-based index, and the row adds one when it prints it.
                        // state.waited goes to every row, but only a RUNNING row's status text
                        // uses it.
                        СтрокаШага(
                            номер = index,
                            шаг = step,
                            ждали = state.waited,
                            onFix = onFix,
                        )
                    }
                }
            }
            // The extra note appears only when others is non-null.
            state.others?.let { note ->
                Text(
                    text = note,
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }
            // The button's loading look follows state.isRunning; the screen itself does not change
            // that flag.
            BarkButton(
                text = "Проверить сейчас",
                size = BarkButtonSize.Large,
                loading = state.isRunning,
                onClick = onCheck,
            )
            Text(
                text = "Чтобы проверить заблокированный экран: нажмите «Проверить сейчас» и сразу заблокируйте телефон. Через несколько секунд уведомление должно появиться на экране.",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
        }
    }
}

/**
 * Плашка с итогом проверки. Пока у состояния нет заголовка, ничего не показывает.
 */
@Composable
private fun ИтогПроверки(state: NotificationCheck.State) {
    // The elvis return leaves the composable early, so no banner is drawn while there is no
    // headline.
    val заголовок = state.headline ?: return
    // The branch order decides overlaps. PASSED wins over isPause, and isPause wins over FAILED,
    // so a paused state with a FAILED verdict shows the information banner. A state that is not
    // paused and whose verdict is neither PASSED nor FAILED shows nothing, even when it has a
    // headline.
    when {
        state.verdict == NotificationCheck.Verdict.PASSED -> BarkAlert(
            tone = Bark.Tone.Success,
            title = заголовок,
            body = "Если на заблокированном экране всё равно тихо, проверьте там же: телефон должен показывать уведомления на экране блокировки.",
            icon = BarkIcon.Done,
        )
        state.isPause -> BarkAlert(
            tone = Bark.Tone.Information,
            title = заголовок,
            body = "Проверка только что была. Нажмите «Проверить сейчас» ещё раз.",
            icon = BarkIcon.Time,
        )
        state.verdict == NotificationCheck.Verdict.FAILED -> BarkAlert(
            tone = Bark.Tone.Error,
            title = заголовок,
            body = "Исправьте первый шаг, который не вышел, и проверьте ещё раз.",
            icon = BarkIcon.Warning,
        )
    }
}

/**
 * Один шаг проверки: метка слева, номер и название, состояние,
 * «что случилось» / «что сделать» и кнопка исправления.
 */
@Composable
private fun СтрокаШага(
    номер: Int,
    шаг: NotificationCheck.Step,
    ждали: Int,
    onFix: (NotificationCheck.Fix) -> Unit,
) {
    // The marker sits at top left, and the weighted column takes the rest of the width, so long
    // text wraps instead of pushing the marker aside.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Bark.Space.x3),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        Метка(шаг.mark)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            // For example, index 0 with the title "Установка" prints "1. Установка".
            Text(
                text = "${номер + 1}. ${шаг.title}",
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
            val слово = словоСостояния(шаг, ждали)
            // Only a FAILED step gets its status line in the error color; every other mark uses
            // the muted text color.
            val цвет = when (шаг.mark) {
                NotificationCheck.Mark.FAILED -> BarkColors.error
                else -> BarkColors.textSub
            }
            Text(text = слово, style = BarkText.caption, color = цвет)
            // The "what happened" and "what to do" lines appear only when their field is non-null,
            // and each one starts with a bold label built by подписано.
            шаг.happened?.let {
                Text(
                    text = подписано("Что случилось: ", it),
                    style = BarkText.caption,
                    color = BarkColors.textStrong,
                )
            }
            шаг.todo?.let {
                Text(
                    text = подписано("Что сделать: ", it),
                    style = BarkText.caption,
                    color = BarkColors.textStrong,
                )
            }
            // The button sends this step's own Fix to onFix, and the caller decides what to do
            // with it; a step with no fix gets no button.
            шаг.fix?.let { fix ->
                BarkButton(
                    text = названиеКнопки(fix),
                    kind = BarkButtonKind.Stroke,
                    modifier = Modifier.padding(top = Bark.Space.x2),
                    onClick = { onFix(fix) },
                )
            }
        }
    }
}

/**
 * Маркер шага. FAILED — красный (ошибка), OK — accept (успех),
 * RUNNING — спиннер, WAITING/SKIPPED — приглушённые.
 */
@Composable
private fun Метка(mark: NotificationCheck.Mark) {
    // The when is a statement that lists the five marks, and each branch draws one indicator. Only
    // RUNNING draws a spinner instead of an icon.
    when (mark) {
        NotificationCheck.Mark.RUNNING -> {
            // The spinner is sized by the spacing token x6 and drawn with the focus stroke width
            // in the accent color.
            CircularProgressIndicator(
                modifier = Modifier.size(Bark.Space.x6),
                strokeWidth = Bark.Stroke.focus,
                color = BarkColors.accent,
            )
        }
        NotificationCheck.Mark.OK -> BarkIconView(
            icon = BarkIcon.Done,
            tint = BarkColors.accept,
            size = BarkIconSize.Control,
        )
        NotificationCheck.Mark.FAILED -> BarkIconView(
            icon = BarkIcon.Error,
            tint = BarkColors.error,
            size = BarkIconSize.Control,
        )
        NotificationCheck.Mark.WAITING -> BarkIconView(
            icon = BarkIcon.Time,
            tint = BarkColors.textSub,
            size = BarkIconSize.Control,
        )
        NotificationCheck.Mark.SKIPPED -> BarkIconView(
            icon = BarkIcon.Info,
            tint = BarkColors.textSub,
            size = BarkIconSize.Control,
        )
    }
}

/** Короткая строка состояния шага. */
fun словоСостояния(шаг: NotificationCheck.Step, ждали: Int): String = when (шаг.mark) {
    // RUNNING shows the wait count when it is positive. For example, ждали = 5 gives "Жду
    // уведомление: 5 с", while 0 or a negative value gives "Проверяю…".
    NotificationCheck.Mark.RUNNING -> if (ждали > 0) {
        "Жду уведомление: $ждали с"
    } else {
        "Проверяю…"
    }
    // OK with the note "X" gives "Готово. X"; with no note it falls back to the mark's own word.
    NotificationCheck.Mark.OK -> шаг.note?.let { "Готово. $it" } ?: NotificationCheck.Mark.OK.word
    NotificationCheck.Mark.FAILED -> NotificationCheck.Mark.FAILED.word
    // WAITING shows the note in place of the word, without a prefix.
    NotificationCheck.Mark.WAITING -> шаг.note ?: NotificationCheck.Mark.WAITING.word
    // SKIPPED keeps the word as a prefix. With the note "X" it reads as the word, then ". X"; with
    // no note it is just the word.
    NotificationCheck.Mark.SKIPPED -> шаг.note?.let { "${NotificationCheck.Mark.SKIPPED.word}. $it" }
        ?: NotificationCheck.Mark.SKIPPED.word
}

/**
 * This when is an exhaustive expression over Fix, so any new Fix value must get a label here
 * before the code compiles.
 */
fun названиеКнопки(исправление: NotificationCheck.Fix): String = when (исправление) {
    NotificationCheck.Fix.ALLOW -> "Разрешить"
    // Both settings fixes share one label; onFix still receives the exact value, so the caller can
    // tell them apart.
    NotificationCheck.Fix.OPEN_SETTINGS,
    NotificationCheck.Fix.OPEN_CHANNEL_SETTINGS,
    -> "Открыть настройки"
    NotificationCheck.Fix.RETRY -> "Повторить"
}

/**
 * Строка с подписью, выделенной средним начертанием, и текстом после неё.
 */
private fun подписано(подпись: String, текст: String): AnnotatedString = buildAnnotatedString {
    withStyle(SpanStyle(fontWeight = FontWeight.Medium)) {
        append(подпись)
    }
    append(текст)
}

/* ---------- превью ---------- */

@Preview(group = "NotificationCheck", name = "NotificationCheck — light", showBackground = true, widthDp = 360, heightDp = 740)
@Composable
private fun CheckPassedPreview() {
    // The theme wraps the preview so the design-system colors and text styles resolve as they do
    // in the app.
    BarkTheme {
        // Every step is OK and the verdict is PASSED. The callbacks are empty, so taps in the
        // preview do nothing.
        NotificationCheckScreen(state = NotificationCheck.State(
            steps = listOf(
                NotificationCheck.Step("Установка", NotificationCheck.Mark.OK,
                    happened = null, note = "Push-канал на этом телефоне записан."),
                NotificationCheck.Step("Доставка Google до телефона", NotificationCheck.Mark.OK,
                    happened = null, note = "Доставка именно от Google, без раннего локального fallback."),
                NotificationCheck.Step("Уведомление увидено", NotificationCheck.Mark.OK,
                    happened = "уведомление дошло от сервера до этого телефона за 3 с.",
                    fix = null, note = null, todo = null),
            ),
            isPause = false, verdict = NotificationCheck.Verdict.PASSED,
            others = "Сброс push-канала, пауза и включение устройства проверяются самим приложением при каждом запуске, если могут повлиять на push. Звуками тревог, маршрутом уведомлений и очередью управляют фоновые процессы, которые само же приложение проверяет на каждом экране.",
        ), onCheck = {}, onFix = {}, onBack = {})
    }
}
