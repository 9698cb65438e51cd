/*
 * Draws the share flow from the single Приём value held in поделились.состояние. ShareHost is a
 * full-screen chat picker, and ЖдётВхода is a banner shown before sign-in. Both branch on the same
 * four states: Нет, Готовлю, Готово and Отказ. Every dismiss path in them (cancel, back,
 * «Понятно», «Не отправлять») calls поделились.забыть(). In the Готово case, ShareHost shows
 * ЧтоУходит first and then one of four things: a warning, a spinner, an empty state or
 * КудаПереслать, which hands the tapped chat to onPick.
 */
package agency.uxcode.bark.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.share.ВидПринятого
import agency.uxcode.bark.share.Поделились
import agency.uxcode.bark.share.Принятое
import agency.uxcode.bark.share.Приём
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkChatRow
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkText

/** Подсказка о том, что будет после входа. */
private const val ПОСЛЕ_ВХОДА = "Войдите — и выберете, в какой чат его отправить."

/**
 * Полноэкранное «куда отправить»: показывает, что уходит, и даёт выбрать чат.
 * Ничего не показывает, если делиться нечем или чат уже выбран.
 */
@Composable
internal fun ShareHost(
    поделились: Поделились,
    чаты: List<ChatRow>,
    чатыГрузятся: Boolean,
    можноПисать: Boolean,
    загрузитьЧаты: suspend () -> Unit,
    onPick: (ChatRow) -> Unit,
) {
    // Every branch below reads this one value; nothing else decides what the screen shows.
    val result = поделились.состояние

    // The screen is hidden for Нет and for Готово whose чат is already set. It shows for Готовлю,
    // for Отказ, and for Готово with чат == null.
    val shown = result != Приём.Нет &&
        !(
            result is Приём.Готово &&
                result.чат != null
            )
    // This returns before the effect and back handler are set up, so neither is active while the
    // screen is hidden.
    if (!shown) return

    // Keyed on Unit, this runs once each time the screen enters composition. Because of the early
    // return, hiding the screen and showing it again starts another load.
    LaunchedEffect(Unit) { загрузитьЧаты() }

    // System back dismisses the share the same way as the cancel button.
    BackHandler { поделились.забыть() }

    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(Bark.Space.x3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BarkIconButton(
                    icon = BarkIcon.Cancel,
                    contentDescription = "Не отправлять",
                    onClick = { поделились.забыть() },
                )
                // The two equal-weight spacers sit on either side of the title. The fixed spacer
                // after them mirrors the button on the left, which keeps the title in the middle
                // of the row.
                Spacer(Modifier.weight(1f))
                Text("Куда отправить", style = BarkText.value, color = BarkColors.textStrong)
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.size(Bark.Hit.min))
            }

            // Нет cannot reach this point because of the guard above; its branch only keeps the
            // when exhaustive.
            when (result) {
                is Приём.Готовлю ->
                    Готовлю(result.сколько)

                is Приём.Готово -> {
                    // The summary and the chat rows scroll together in this column. КудаПереслать
                    // therefore lays its rows out as a plain column rather than a lazy list.
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    ) {
                        ЧтоУходит(result.что)

                        // Order matters here. Missing write access wins even when chats are
                        // loaded. The spinner shows only while loading and nothing has arrived
                        // yet, so chats already loaded stay visible during a reload.
                        when {
                            !можноПисать -> {
                                Column(modifier = Modifier.padding(Bark.Space.screenH)) {
                                    BarkAlert(
                                        tone = Bark.Tone.Warning,
                                        title = "Отправить некуда: переписки у вас нет",
                                        body = "Попросите администратора открыть вам чаты и поделитесь файлом ещё раз.",
                                        actionLabel = "Понятно",
                                        onAction = { поделились.забыть() },
                                    )
                                }
                            }

                            // For example, чатыГрузятся = true with an empty list shows the
                            // spinner. If the same load is running but 3 chats are already
                            // present, it falls through to the picker.
                            чатыГрузятся && чаты.isEmpty() ->
                                Ждём("Загружаю чаты…")

                            // This is reached only after loading has finished with no chats.
                            // Otherwise the else branch calls КудаПереслать with no media cache
                            // (so rows get none) and no hint.
                            чаты.isEmpty() ->
                                BarkEmptyState(
                                    title = "Чатов пока нет",
                                    body = "Отправить файл некуда. Когда появится переписка, поделитесь им ещё раз.",
                                    art = BarkEmptyArt.Chats,
                                    actionLabel = "Понятно",
                                    onAction = { поделились.забыть() },
                                )

                            else ->
                                КудаПереслать(
                                    чаты,
                                    onPick,
                                    null,
                                    "Выберите чат",
                                    null,
                                )
                        }
                    }
                }

                is Приём.Отказ ->
                    Column(modifier = Modifier.padding(Bark.Space.screenH)) {
                        // The title comes from причина and the body from шаг, both carried by the
                        // Отказ state itself.
                        BarkAlert(
                            tone = Bark.Tone.Error,
                            title = result.причина,
                            body = result.шаг,
                            actionLabel = "Понятно",
                            onAction = { поделились.забыть() },
                        )
                    }

                // Unreachable because of the shown guard; it is present for exhaustiveness only.
                Приём.Нет -> Unit
            }
        }
    }
}

/**
 * Плашка о файле, которым поделились, пока пользователь не вошёл:
 * что готовится или ждёт отправки, либо почему принять не вышло.
 */
@Composable
internal fun ЖдётВхода(
    поделились: Поделились,
    modifier: Modifier = Modifier,
) {
    // The banner reads the same state as ShareHost but never picks a chat. Нет draws nothing.
    // Готовлю has no action button; only Готово and Отказ can be dismissed from here.
    when (val result = поделились.состояние) {
        Приём.Нет -> Unit

        is Приём.Готовлю ->
            BarkAlert(
                tone = Bark.Tone.Information,
                title = "Готовлю файл, которым вы поделились",
                body = ПОСЛЕ_ВХОДА,
                modifier = modifier,
            )

        is Приём.Готово ->
            BarkAlert(
                tone = Bark.Tone.Information,
                title = ждётОтправки(result.что),
                body = ПОСЛЕ_ВХОДА +
                    " Файл сохранён на телефоне и не потеряется.",
                modifier = modifier,
                actionLabel = "Не отправлять",
                onAction = { поделились.забыть() },
            )

        is Приём.Отказ ->
            BarkAlert(
                tone = Bark.Tone.Error,
                title = result.причина,
                body = result.шаг,
                modifier = modifier,
                actionLabel = "Понятно",
                onAction = { поделились.забыть() },
            )
    }
}

/** Заголовок плашки: что именно ждёт отправки. */
fun ждётОтправки(что: Принятое): String =
    when (что.вид) {
        // A document is named by its имя inside guillemets.
        ВидПринятого.ДОКУМЕНТ ->
            "«${что.имя}» ждёт отправки"
        // Exactly one photo gives the fixed singular title. Any other count, including 0, gives
        // the count, the word from снимковСловом and the plural verb. For example, 3 files gives
        // "3 … ждут отправки".
        ВидПринятого.СНИМКИ ->
            if (что.файлы.size == 1) {
                "Снимок ждёт отправки"
            } else {
                "${что.файлы.size} ${снимковСловом(что.файлы.size)} ждут отправки"
            }
    }

/**
 * Renders the summary row: an icon chosen by вид, a name or photo count, and the size. The
 * optional заметка appears below it.
 */
@Composable
private fun ЧтоУходит(что: Принятое) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarkIconView(
                icon =
                    when (что.вид) {
                        ВидПринятого.ДОКУМЕНТ -> BarkIcon.Attach
                        ВидПринятого.СНИМКИ -> BarkIcon.Photo
                    },
                size = BarkIconSize.Control,
                tint = BarkColors.primary,
            )
            Column(Modifier.weight(1f)) {
                Text(
                    text =
                        when (что.вид) {
                            ВидПринятого.ДОКУМЕНТ -> что.имя
                            // This uses the same count rule as ждётОтправки, without the "waiting"
                            // verb.
                            ВидПринятого.СНИМКИ ->
                                if (что.файлы.size == 1) "Снимок" else "${что.файлы.size} ${снимковСловом(что.файлы.size)}"
                        },
                    style = BarkText.value,
                    color = BarkColors.textStrong,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // байт is clamped to Int.MAX_VALUE before toInt(). For example, 3_000_000_000
                // becomes 2147483647, whereas a plain toInt() would wrap to -1294967296.
                Text(
                    text = размерФайлаСловами(что.байт.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()),
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }
        }

        // The hint is drawn only when заметка is non-null.
        что.заметка?.let { BarkInlineHint(it) }
    }
}

/**
 * Выбор чата, куда отправить: заголовок, необязательная подсказка и строки чатов.
 * Строки идут обычной колонкой — список лежит в прокручиваемой колонке хозяина.
 */
@Composable
fun КудаПереслать(
    чаты: List<ChatRow>,
    onPick: (ChatRow) -> Unit,
    media: MediaCache?,
    заголовок: String,
    подсказка: String?,
) {
    // The caller supplies the title, the optional hint and the media cache, so this picker is not
    // tied to ShareHost, which passes null for both cache and hint.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
    ) {
        Text(заголовок, style = BarkText.caption, color = BarkColors.textSub)
        подсказка?.let { BarkInlineHint(it) }
        // Each chat is composed eagerly with forEach. A tap passes that row's ChatRow straight to
        // onPick, and nothing here changes the share state.
        чаты.forEach { чат ->
            BarkChatRow(
                title = названиеЧата(чат),
                avatarFileId = чат.peerAvatarFileId,
                media = media,
                onClick = { onPick(чат) },
            )
        }
    }
}

/**
 * Any count above 1 gives the plural text; 1, 0 or a negative count gives the singular.
 */
@Composable
private fun Готовлю(сколько: Int) {
    Ждём(
        when {
            сколько > 1 -> "Готовлю файлы к отправке…"
            else -> "Готовлю файл к отправке…"
        },
    )
}

@Composable
private fun Ждём(текст: String) {
    // A centred spinner with a caption, used both while files are prepared and while chats load
    // with none yet shown.
    Column(
        modifier = Modifier.fillMaxWidth().padding(Bark.Space.x8),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        CircularProgressIndicator()
        Text(
            text = текст,
            style = BarkText.caption,
            color = BarkColors.textSub,
            textAlign = TextAlign.Center,
        )
    }
}
