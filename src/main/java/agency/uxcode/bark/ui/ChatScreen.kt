/*
 * Renders one chat: a header that is either the title with call, search and members buttons or a
 * search field, a feed laid out newest-at-bottom, and a composer whose round button records voice
 * or starts a video note. ChatModel, remembered per chatId, owns messages, draft, editing, reply
 * and search state, while the screen keeps only UI state such as the open overlay (слой), the
 * selected message, the attachment preview and capture flags. User actions run as suspend helpers
 * launched in the composition scope, and most of them write failures into the shared blocked text,
 * which shows as a dismissible notice under the header. Overlays are drawn after the main Surface
 * inside one Box, so each later one sits above the earlier ones. строкиЛенты turns the message
 * list into feed rows with day labels, author-group edges and the unread line.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.BarkDeps
import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.calls.CallKind
import agency.uxcode.bark.chat.ChatPreview
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.chat.VoicePlayer
import agency.uxcode.bark.chat.VoiceRecorder
import agency.uxcode.bark.chat.ПервыйКадрРолика
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.hiring.AvitoDialog
import agency.uxcode.bark.hiring.AvitoDialogsService
import agency.uxcode.bark.share.ДляОтправки
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconButtonKind
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkListRow
import agency.uxcode.bark.ui.ds.BarkNotice
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField
import agency.uxcode.bark.ui.ds.barkHint
import agency.uxcode.bark.ui.ds.rememberОтдача

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File

/** Kind of recording: a voice message or a video circle. */
private enum class ВидЗаписи { Голос, Кружок; }

/**
 * Переписка одного чата: лента, поле ввода с голосовыми и кружками, вложения,
 * поиск, действия над сообщением и звонок из шапки.
 */
@Composable
fun ChatScreen(
    deps: BarkDeps,
    chatId: String,
    media: MediaCache,
    onBack: () -> Unit,
    /** Состав переписки: маршрут участников этого чата. */
    onOpenMembers: (String) -> Unit,
    /** Разговор с Авито из сообщения бота. */
    onOpenDialog: (AvitoDialog) -> Unit,
) {
    // Keyed by chatId, so opening another chat builds a fresh model, and every effect keyed on
    // model restarts for it.
    val model = remember(chatId) { ChatModel(deps, chatId) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val отдача = rememberОтдача()
    // Text of the notice under the header; null hides it. Most route helpers get this state so
    // they can report a failure there.
    val blocked = remember { mutableStateOf<String?>(null) }
    // One list state serves the feed LazyColumn, the near-the-end check that loads older messages,
    // the jump-down button and the scroll after sending. The search list does not use it.
    val listState = rememberLazyListState()

    // load and transcribeVoices run one after the other, so transcription starts only after load
    // returns. watch and watchChat each have their own effect, so they run concurrently and
    // neither waits for the other to finish.
    LaunchedEffect(model) { model.load(); model.transcribeVoices() }
    LaunchedEffect(model) { model.watch() }
    LaunchedEffect(model) { model.watchChat() }

    // Черта «непрочитанные» стоит там, где была до входа: load сразу отмечает прочитанным.
    val прочитаноДо by produceState<Long?>(null, model) {
        // first() takes lastReadSeq from the first non-null chat and stops collecting, so later
        // read marks do not move the line during this visit. Example: the chat first arrives with
        // lastReadSeq 40 and is then marked read up to 45; messages from others with seq 41 to 45
        // still sit below the line.
        value = snapshotFlow { model.chat?.lastReadSeq }.filterNotNull().first()
    }
    // «Помощник думает», «печатает» и молчание помощника зависят от часов.
    var сейчас by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Ticks once a second for as long as this model is on screen. Reads of сейчас in
    // помощникДумает, помощникМолчит and the remembered ктоПечатает therefore refresh at most once
    // per second.
    LaunchedEffect(model) {
        while (true) { delay(1_000); сейчас = System.currentTimeMillis() }
    }

    // One player for the whole screen, handed to every row as голос; playingVoiceId records which
    // message it is playing.
    val голос = remember { VoicePlayer() }
    DisposableEffect(голос) { VoicePlayerDisposable(голос) }
    // localId of the voice message now playing; a second tap on the same row stops playback.
    val playingVoiceId = remember { mutableStateOf<String?>(null) }
    // A non-null file opens VideoPlayerLayer at the bottom of the Box, and playingIsNote picks its
    // note mode. playMedia fills both.
    val playing = remember { mutableStateOf<File?>(null) }
    val playingIsNote = remember { mutableStateOf(false) }
    // Photo fileIds and the start index for PhotoViewerLayer; null closes the viewer.
    var снимки by remember { mutableStateOf<Pair<List<String>, Int>?>(null) }

    // Which overlay or mode is open. The header, the feed branch, the back handler and the sheets
    // below all branch on it.
    var слой by remember { mutableStateOf<СлойПереписки?>(null) }
    // The message the action sheet and the forward list act on. Closing слой does not clear it, so
    // only слой decides whether those sheets show.
    var выбрано by remember { mutableStateOf<MessageRow?>(null) }
    // Message waiting for a rejection reason. A non-null value opens the reason sheet, and the
    // back handler closes it before anything else.
    var отклонить by remember { mutableStateOf<MessageRow?>(null) }

    // A non-null value shows AttachmentPreviewScreen. файл holds raw bytes only for a document;
    // photos and video carry their data inside показ itself.
    val показ = remember { mutableStateOf<ВложениеКПоказу?>(null) }
    val файл = remember { mutableStateOf<ByteArray?>(null) }
    // Tells chatRouteSendAttachment that the preview came from a share, and is passed along with
    // deps.поделились. Sending, cancelling and a new pick reset it.
    var изПоделились by remember { mutableStateOf(false) }
    // While true, PhotoCaptureScreen is shown; capture and cancel both set it back to false.
    var съёмка by remember { mutableStateOf(false) }
    // Съёмка ролика: null — нет, true — кружок, false — обычное видео.
    var ролик by remember { mutableStateOf<Boolean?>(null) }

    // The recorder writes into cacheDir/voice. Cancelling it on dispose discards a recording still
    // in progress when the screen leaves composition.
    val диктофон = remember { VoiceRecorder(context, File(context.cacheDir, "voice")) }
    DisposableEffect(диктофон) { onDispose { диктофон.cancel() } }
    // запись is the mode the round button is in. пишет is true while the recorder runs, and
    // закреплено is set by an upward drag during recording.
    var запись by remember { mutableStateOf(ВидЗаписи.Голос) }
    var пишет by remember { mutableStateOf(false) }
    var закреплено by remember { mutableStateOf(false) }
    // handlePress writes this while a finger is down. It turns the round button red even before
    // recording starts.
    val держит = remember { mutableStateOf(false) }

    // Поделились файлами из другого приложения и выбрали этот чат — показываем их к отправке.
    LaunchedEffect(chatId) {
        // Asked once per chatId. A shared document keeps its bytes in файл for sending, while
        // shared photos travel only inside показ. null leaves the screen as it is.
        when (val что = deps.поделились?.содержимое(chatId)) {
            is ДляОтправки.Документ -> {
                файл.value = что.байты
                показ.value = ВложениеКПоказу.Файл(что.имя, что.байты.size)
                изПоделились = true
            }
            is ДляОтправки.Снимки -> {
                показ.value = ВложениеКПоказу.Снимок(что.кадры)
                изПоделились = true
            }
            null -> {}
        }
    }

    // Both loaders below are keyed on этоАвито, so they run once chat has loaded with botCode
    // "avito". A failure in runCatching leaves the summary null and the dialog map empty, and no
    // notice is shown.
    val этоАвито = model.chat?.botCode == "avito"
    val сводка by produceState<AvitoSummary?>(null, этоАвито) {
        if (этоАвито) value = runCatching { AvitoSummaryService.load() }.getOrNull()
    }
    val разговоры by produceState(emptyMap<String, AvitoDialog>(), этоАвито) {
        // Keyed by dialog id so rows can look up a dialog through разговорПоId; if two dialogs
        // share an id, the later one wins.
        if (этоАвито) value = runCatching { AvitoDialogsService.list() }.getOrNull().orEmpty().associateBy { it.id }
    }
    // Keyed on isAssistant, which is null until chat loads, so suggestions load once the flag
    // turns true.
    LaunchedEffect(model.chat?.isAssistant) {
        if (model.chat?.isAssistant == true) model.loadПодсказки()
    }

    // Call start problems go to the same notice as other failures.
    val позвонить = rememberCallStarter(center = deps.calls, chatId = chatId, onProblem = { blocked.value = it.text })

    // A null uri means the picker was closed without a choice. изПоделились is reset inside the
    // coroutine only after loadPickedFile returns.
    val выбратьФайл = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { loadPickedFile(context, uri, blocked, файл, показ); изПоделились = false }
    }
    // ПОТОЛОК_СНИМКОВ caps how many images can be picked at once, and an empty result is ignored.
    val изГалереи = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(ПОТОЛОК_СНИМКОВ),
    ) { uris ->
        if (uris.isNotEmpty()) scope.launch { loadGalleryPick(context, uris, показ, blocked); изПоделились = false }
    }
    // The result is ignored. After the user grants access they must hold the button again, because
    // onHold starts recording only when permission is already granted.
    val микрофон = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Stops the recorder and clears both flags before checking the result, so the UI leaves
    // recording mode even when stop returns nothing. A locked recording goes to chatRouteDictate,
    // a released one to sendRecording.
    fun отправитьЗапись(закрепили: Boolean) {
        val rec = диктофон.stop()
        пишет = false
        закреплено = false
        if (rec == null) return
        // Закреплённую запись отправляют кнопкой, отпущенную — сразу.
        scope.launch { if (закрепили) chatRouteDictate(model, rec, blocked) else sendRecording(model, rec, blocked) }
    }

    // Rebuilt only when the message list or the unread mark changes, not on every one-second tick.
    val строки = remember(model.messages, прочитаноДо) { строкиЛенты(model.messages, прочитаноДо, model::isMine) }
    // Flips only when the last visible index comes within three of the last item. Example: with 50
    // items and index 47 visible, 47 >= 47 is true. Because of reverseLayout the list end is the
    // oldest messages at the top, and an empty list never counts as being near it.
    val уКонца by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }
    }
    // Fires on each change of уКонца and acts only when it becomes true, handing callOnOlder a
    // lambda that launches chatRouteOlder.
    LaunchedEffect(уКонца) {
        if (уКонца) callOnOlder { scope.launch { chatRouteOlder(model) } }
    }

    // Enabled only while a sheet or the reason prompt is open, so otherwise back goes to whatever
    // handler is outside. The order matters: the reason prompt closes first, editing and reply are
    // also cleared in the model, and search drops its flag and needle.
    BackHandler(слой != null || отклонить != null) {
        when {
            отклонить != null -> отклонить = null
            слой == СлойПереписки.Правка -> { model.cancelEditing(); слой = null }
            слой == СлойПереписки.Поиск -> { model.isSearching = false; model.needle = ""; слой = null }
            слой == СлойПереписки.Ответ -> { model.reply(null); слой = null }
            else -> слой = null
        }
    }

    Box(Modifier.fillMaxSize()) {
        Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
            // imePadding lifts the whole column, composer included, above the keyboard.
            Column(Modifier.fillMaxSize().imePadding()) {
                val chat = model.chat
                // In search mode the field replaces the header. Each keystroke updates needle and
                // launches its own chatRouteSearch without the notice state, unlike the
                // search-everywhere button.
                if (слой == СлойПереписки.Поиск) {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BarkIconButton(BarkIcon.ChevronLeft, "Закрыть поиск", onClick = {
                            model.isSearching = false; model.needle = ""; слой = null
                        })
                        Spacer(Modifier.width(Bark.Space.x2))
                        BarkTextField(
                            "",
                            model.needle,
                            { model.needle = it; scope.launch { chatRouteSearch(model) } },
                            modifier = Modifier.weight(1f),
                            placeholder = "Найти в переписке",
                        )
                    }
                } else {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BarkIconButton(BarkIcon.ChevronLeft, "Назад", onClick = onBack)
                        Spacer(Modifier.width(Bark.Space.x2))
                        // В группе и чате объекта заголовок открывает состав.
                        val составЕсть = chat != null && chat.kind != "direct"
                        Column(
                            Modifier.weight(1f)
                                .then(if (составЕсть) Modifier.clickable { onOpenMembers(chatId) } else Modifier),
                        ) {
                            Text(
                                chat?.let { названиеЧата(it) } ?: "Переписка",
                                color = BarkColors.textStrong,
                                style = BarkText.value,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Remembered against сейчас, so the typing line is recomputed once per
                            // tick rather than on every recomposition.
                            val кто = remember(сейчас) { model.ктоПечатает() }
                            if (кто != null) {
                                Text("$кто печатает…", color = BarkColors.textSub, style = BarkText.caption, maxLines = 1)
                            }
                        }
                        // Звонят людям, не ботам.
                        if (chat != null && !chat.isAssistant && chat.botCode == null) {
                            // Both buttons use the same starter and differ only in CallKind.
                            BarkIconButton(BarkIcon.Phone, "Позвонить", onClick = { позвонить(CallKind.AUDIO) })
                            BarkIconButton(BarkIcon.VideoCall, "Видеозвонок", onClick = { позвонить(CallKind.VIDEO) })
                        }
                        // Sets the model's search flag together with the layer, and the back
                        // handler and the close arrow undo both.
                        BarkIconButton(BarkIcon.Search, "Поиск", onClick = { model.isSearching = true; слой = СлойПереписки.Поиск })
                        if (составЕсть) {
                            BarkIconButton(BarkIcon.Group, "Участники", onClick = { onOpenMembers(chatId) })
                        }
                    }
                }

                // The Avito summary appears only after it has loaded; a failed load shows nothing.
                if (этоАвито) сводка?.let { СводкаАвито(it) }
                chat?.pinnedPreview?.let {
                    Text(
                        "Закреплено: $it",
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(BarkColors.surface)
                            .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2),
                        color = BarkColors.textSub,
                        style = BarkText.caption,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Only the latest problem is shown, because each writer replaces the text.
                // Dismissing sets it to null.
                blocked.value?.let {
                    Box(Modifier.padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x1)) {
                        BarkNotice(it, onDismiss = { blocked.value = null })
                    }
                }

                // These callbacks are built once per composition and passed to both the search
                // list and the feed, so a row acts the same way in either.
                val сМоими: (MessageRow) -> Unit = { m -> выбрано = m; слой = СлойПереписки.ЧтоСделать }
                val onIssue: (MessageRow) -> Unit = { m -> scope.launch { chatRouteIssue(model, m, отдача, blocked) } }
                val onReject: (MessageRow) -> Unit = { m -> отклонить = m }
                val onPlay: (MessageRow) -> Unit = { m ->
                    m.fileId?.let { scope.launch { playMedia(media, it, m, blocked, playingIsNote, playing) } }
                }
                val onOpenDocument: (MessageRow) -> Unit = { m ->
                    m.fileId?.let { scope.launch { showDocument(media, it, context, m, blocked) } }
                }
                // The viewer gets every photo among the loaded messages. indexOf gives -1 when
                // this fileId is null or absent, and coerceAtLeast(0) then opens the first photo.
                val onOpenPhoto: (MessageRow) -> Unit = { m ->
                    val ids = model.messages.filter { it.kind == "photo" }.mapNotNull { it.fileId }
                    снимки = ids to ids.indexOf(m.fileId).coerceAtLeast(0)
                }
                // Compares by localId, so a tap on another voice message starts that one instead
                // of stopping.
                val onListen: (MessageRow) -> Unit = { m ->
                    // Повторное нажатие на играющее голосовое его останавливает.
                    if (playingVoiceId.value == m.localId) {
                        голос.stop(); playingVoiceId.value = null
                    } else m.fileId?.let {
                        scope.launch { playVoiceMessage(media, it, m, голос, blocked, playingVoiceId, model, scope) }
                    }
                }
                val onReact: (MessageRow, String) -> Unit = { m, e -> scope.launch { chatRouteReact(model, m, e, blocked) } }
                val onRetry: (MessageRow) -> Unit = { m -> scope.launch { chatRouteRetry(model, m) } }
                val onCancel: (MessageRow) -> Unit = { m -> scope.launch { chatRouteCancel(model, m) } }
                // Rewritten text is drafted again from a copy of the row with the new body.
                // Otherwise the existing draft for this localId is confirmed, and a row with no
                // draft does nothing.
                val onConfirmDraft: (MessageRow, String?) -> Unit = { m, другими ->
                    // Переформулированное собирается в черновик заново, иначе черновик проводится.
                    if (другими != null) scope.launch { draftFromRow(model, m.copy(body = другими)) }
                    else model.drafts[m.localId]?.let { d -> scope.launch { confirmAndReport(model, m, d, blocked) } }
                }
                // A swipe sets the reply target and the Ответ layer, which the back handler and
                // the strip's close button both clear.
                val onSwipeReply: (MessageRow) -> Unit = { m -> model.reply(m); слой = СлойПереписки.Ответ }

                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // The order of the branches matters: the spinner and the error show only while
                    // no messages are loaded, so later failures never hide a feed that already has
                    // rows. Search results come next, and the feed is the default.
                    when {
                        model.isLoading && model.messages.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = BarkColors.accent)
                        }

                        model.problem != null && model.messages.isEmpty() -> Column(
                            Modifier.fillMaxSize().padding(Bark.Space.screenH),
                            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                        ) {
                            BarkAlert(Bark.Tone.Error, "Переписка не открылась", model.problem.orEmpty())
                            // The problem is cleared before reloading, so the spinner branch can
                            // show again.
                            BarkLinkButton("Повторить", onClick = { model.clearProblem(); scope.launch { model.load() } })
                        }

                        слой == СлойПереписки.Поиск -> LazyColumn(
                            Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = Bark.Space.screenH, vertical = Bark.Space.x3),
                            verticalArrangement = Arrangement.spacedBy(Bark.Space.x1),
                        ) {
                            // Shown only when the model allows a full search; this path passes
                            // blocked, so its failures reach the notice.
                            if (model.maySearchEverywhere) item(key = "везде") {
                                BarkLinkButton(
                                    if (model.isSearchingEverywhere) "Ищу по всей переписке…" else "Искать по всей переписке",
                                    onClick = { scope.launch { chatRouteSearch(model, blocked) } },
                                    icon = BarkIcon.Search,
                                )
                            }
                            // Keys by localId keep row state stable as results change, and
                            // contentType lets rows of the same kind reuse their layout.
                            items(model.found, key = { it.localId }, contentType = { it.kind }) { m ->
                                ChatRowContent(
                                    m = m,
                                    isMine = model::isMine,
                                    showsAuthor = model.showsAuthor(),
                                    media = media,
                                    decidingId = model.decidingId,
                                    decidedById = model.decidedById,
                                    hintById = model::подсказкаОперации,
                                    разговорПоId = { разговоры[it] },
                                    onOpenDialog = onOpenDialog,
                                    onIssue = onIssue,
                                    onReject = onReject,
                                    onPlay = onPlay,
                                    onOpenDocument = onOpenDocument,
                                    onOpenPhoto = onOpenPhoto,
                                    onListen = onListen,
                                    playingVoiceId = playingVoiceId.value,
                                    голос = голос,
                                    onSwipeReply = onSwipeReply,
                                    onReact = onReact,
                                    onPick = сМоими,
                                    onRetry = onRetry,
                                    onCancel = onCancel,
                                    onConfirmDraft = onConfirmDraft,
                                )
                            }
                        }

                        else -> LazyColumn(
                            Modifier.fillMaxSize(),
                            state = listState,
                            // Новое внизу: нулевой ряд — самый свежий.
                            reverseLayout = true,
                            contentPadding = PaddingValues(horizontal = Bark.Space.screenH, vertical = Bark.Space.x3),
                        ) {
                            // Thinking and silent are exclusive, with thinking checked first. They
                            // are added before the messages, and in the reversed layout that
                            // places them below the newest message.
                            if (model.помощникДумает(сейчас)) {
                                item(key = "думает", content = ComposableSingletonsChatScreenKt.assistantThinking)
                            } else if (model.помощникМолчит(сейчас)) {
                                item(key = "молчит", content = ComposableSingletonsChatScreenKt.assistantSilent)
                            }
                            // asReversed gives a reversed view, so index 0 is the newest row,
                            // which matches reverseLayout. Keys by localId keep the scroll
                            // position when older rows are added.
                            items(строки.asReversed(), key = { it.сообщение.localId }, contentType = { it.сообщение.kind }) { строка ->
                                ChatItemContent(
                                    item = строка,
                                    isMine = model::isMine,
                                    showsAuthor = model.showsAuthor(),
                                    drafts = model.drafts,
                                    decidingId = model.decidingId,
                                    decidedById = model.decidedById,
                                    hintById = model::подсказкаОперации,
                                    разговорПоId = { разговоры[it] },
                                    media = media,
                                    onOpenDialog = onOpenDialog,
                                    onIssue = onIssue,
                                    onReject = onReject,
                                    onPlay = onPlay,
                                    onOpenDocument = onOpenDocument,
                                    onOpenPhoto = onOpenPhoto,
                                    onListen = onListen,
                                    playingVoiceId = playingVoiceId.value,
                                    голос = голос,
                                    onSwipeReply = onSwipeReply,
                                    onReact = onReact,
                                    onPick = сМоими,
                                    onRetry = onRetry,
                                    onCancel = onCancel,
                                    onConfirmDraft = onConfirmDraft,
                                )
                            }
                            // Added last, so in the reversed layout the older-messages spinner
                            // shows at the top.
                            if (model.isLoadingOlder) item(key = "раньше") {
                                Box(Modifier.fillMaxWidth().padding(Bark.Space.x2), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(Modifier.size(Bark.Space.x4), color = BarkColors.textSub, strokeWidth = Bark.Stroke.focus)
                                }
                            }
                        }
                    }
                    // Ушли вверх по ленте — кнопка назад к свежему.
                    if (слой != СлойПереписки.Поиск && listState.firstVisibleItemIndex > 3) {
                        // Appears once more than three of the newest items have scrolled out of
                        // view; scrollToTop brings index 0, the newest row, back.
                        Box(Modifier.align(Alignment.BottomEnd).padding(Bark.Space.x3)) {
                            BarkIconButton(BarkIcon.ChevronDown, "К новым", onClick = { scope.launch { scrollToTop(listState) } })
                        }
                    }
                }

                // Помощнику можно задать готовый вопрос, пока поле пусто.
                if (chat?.isAssistant == true && model.draft.isBlank() && model.подсказки.isNotEmpty() && model.messages.isEmpty()) {
                    // Suggestions show only for an assistant chat with an empty draft and no
                    // messages. A tap fills the draft and sends it at once, without passing the
                    // notice state.
                    Column(
                        Modifier.fillMaxWidth().padding(horizontal = Bark.Space.screenH),
                        verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                    ) {
                        model.подсказки.forEach { вопрос ->
                            BarkButton(
                                вопрос,
                                onClick = { model.draft = вопрос; scope.launch { chatRouteSend(model) } },
                                kind = BarkButtonKind.Stroke,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }

                // Site chats get the SiteChat hint on the composer.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(BarkColors.surface)
                        .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x2)
                        .then(if (chat?.kind == "site") Modifier.barkHint(BarkHint.SiteChat) else Modifier),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                ) {
                    val правка = model.editing
                    val ответ = model.replyTo
                    // Editing wins over replying when both are set; each strip's close button
                    // clears its own state and the layer.
                    if (правка != null) {
                        Полоска("Правка", ChatPreview.serverParity(правка.kind, правка.body)) {
                            model.cancelEditing(); слой = null
                        }
                    } else if (ответ != null) {
                        Полоска(ответ.authorName ?: "Ответ", ChatPreview.serverParity(ответ.kind, ответ.body)) {
                            model.reply(null); слой = null
                        }
                    }
                    // The status line shows while recording or while the model is hearing, and
                    // hearing takes priority in the text.
                    if (пишет || model.isHearing) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            BarkIconView(BarkIcon.Mic, size = BarkIconSize.Inline, tint = BarkColors.error)
                            Spacer(Modifier.width(Bark.Space.x2))
                            Text(
                                when {
                                    model.isHearing -> "Разбираю сказанное"
                                    закреплено -> "Идёт запись. Нажмите на кнопку, чтобы отправить"
                                    else -> "Идёт запись. Отпустите, чтобы отправить, или сдвиньте вверх"
                                },
                                color = BarkColors.textSub,
                                style = BarkText.caption,
                            )
                        }
                    }
                    Row(verticalAlignment = Alignment.Bottom) {
                        BarkIconButton(BarkIcon.Attach, "Вложить", onClick = { слой = СлойПереписки.Вложения })
                        Spacer(Modifier.width(Bark.Space.x2))
                        BarkTextField(
                            "",
                            model.draft,
                            { model.draft = it; model.печатаю() },
                            modifier = Modifier.weight(1f),
                            placeholder = "Сообщение",
                        )
                        Spacer(Modifier.width(Bark.Space.x2))
                        // The round record button replaces Send only while the draft is blank and
                        // nothing is being edited.
                        if (model.draft.isBlank() && правка == null) {
                            // Нажатие переключает голос и кружок, удержание пишет, сдвиг вверх закрепляет.
                            val порог = with(LocalDensity.current) { 64.dp.toPx() }
                            // порог converts 64dp into pixels for the upward drag that locks a
                            // recording.
                            Box(
                                Modifier
                                    .size(Bark.Space.x12)
                                    .clip(CircleShape)
                                    .background(if (держит.value || пишет) BarkColors.error else BarkColors.primary)
                                    .pointerInput(отдача) {
                                        // The pointer block restarts only when отдача changes. Its
                                        // callbacks read the delegated state when they are called,
                                        // so they always see the current пишет, закреплено and
                                        // запись.
                                        awaitPointerEventScope {
                                            // A tap during a locked recording sends it; any other
                                            // tap toggles between voice and video note. A hold
                                            // opens note capture or starts the voice recorder.
                                            handlePress(
                                                feedback = отдача,
                                                onToggle = {
                                                    if (пишет && закреплено) отправитьЗапись(true)
                                                    else запись = if (запись == ВидЗаписи.Голос) ВидЗаписи.Кружок else ВидЗаписи.Голос
                                                },
                                                onHold = {
                                                    when (запись) {
                                                        ВидЗаписи.Кружок -> ролик = true
                                                        ВидЗаписи.Голос -> if (
                                                            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
                                                            PackageManager.PERMISSION_GRANTED
                                                        ) {
                                                            // Without permission this hold only asks for it, and
                                                            // nothing is recorded.
                                                            микрофон.launch(Manifest.permission.RECORD_AUDIO)
                                                        } else {
                                                            // start returns false when the microphone could not
                                                            // start, which leaves пишет false and shows the
                                                            // notice.
                                                            пишет = диктофон.start()
                                                            if (!пишет) blocked.value = "Микрофон не включился. Возможно, он занят другим приложением."
                                                        }
                                                    }
                                                },
                                                lockThreshold = порог,
                                                onLock = { if (пишет) закреплено = true },
                                                onRelease = { if (пишет) отправитьЗапись(false) },
                                                isHeldState = держит,
                                            )
                                        }
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                // The icon shows Send while a locked recording waits to be sent;
                                // otherwise it shows the current mode.
                                BarkIconView(
                                    when {
                                        пишет && закреплено -> BarkIcon.Send
                                        запись == ВидЗаписи.Голос -> BarkIcon.Mic
                                        else -> BarkIcon.VideoCall
                                    },
                                    tint = BarkColors.onPrimary,
                                    spokenAs = if (запись == ВидЗаписи.Голос) "Голосовое" else "Кружок",
                                )
                            }
                        } else {
                            // The layer is closed and the feed scrolled to the newest message only
                            // after chatRouteSend returns.
                            BarkIconButton(
                                icon = BarkIcon.Send,
                                contentDescription = if (правка != null) "Сохранить" else "Отправить",
                                onClick = {
                                    scope.launch {
                                        chatRouteSend(model, blocked)
                                        слой = null
                                        scrollToTop(listState)
                                    }
                                },
                                kind = BarkIconButtonKind.Primary,
                            )
                        }
                    }
                }
            }
        }

        // Sheets are drawn after the Surface in the same Box, so they cover the chat.
        when (слой) {
            СлойПереписки.ЧтоСделать -> выбрано?.let { m ->
                Лист("Сообщение", onClose = { слой = null }) {
                    BarkListRow(title = "Ответить", icon = BarkIcon.Chat, onClick = { model.reply(m); слой = СлойПереписки.Ответ })
                    // startEditing returns null on success or a reason otherwise. Writing it to
                    // blocked either way also clears an older notice when editing succeeds.
                    BarkListRow(title = "Править", icon = BarkIcon.Edit, onClick = {
                        val нельзя = model.startEditing(m)
                        blocked.value = нельзя
                        слой = if (нельзя == null) СлойПереписки.Правка else null
                    })
                    // The title and the action flip with the message's isPinned.
                    BarkListRow(title = if (m.isPinned) "Открепить" else "Закрепить", icon = BarkIcon.Lock, onClick = {
                        слой = null; scope.launch { chatRouteTogglePin(model, m, blocked) }
                    })
                    // Forwarding and drafting an operation are offered only for messages with a
                    // non-blank body.
                    if (!m.body.isNullOrBlank()) {
                        BarkListRow(title = "Переслать", icon = BarkIcon.Send, onClick = { слой = СлойПереписки.Пересылка })
                        BarkListRow(title = "Провести как операцию", icon = BarkIcon.Cash, onClick = {
                            слой = null; scope.launch { draftFromRow(model, m) }
                        })
                    }
                    BarkListRow(title = "Убрать", icon = BarkIcon.Remove, onClick = {
                        слой = null; scope.launch { chatRouteDelete(model, m, blocked) }
                    })
                }
            }

            // The targets load once per message and stay empty until chatsToForward returns, so
            // the sheet opens with no rows at first.
            СлойПереписки.Пересылка -> выбрано?.let { m ->
                val куда by produceState(emptyList<ChatRow>(), m) { value = model.chatsToForward() }
                Лист("Переслать в", onClose = { слой = null }) {
                    куда.forEach { чат ->
                        BarkListRow(title = названиеЧата(чат), icon = значокЧата(чат), onClick = {
                            слой = null; scope.launch { chatRouteForward(model, m, чат, blocked) }
                        })
                    }
                }
            }

            // Every choice closes the sheet first and then opens its picker, camera or video
            // capture.
            СлойПереписки.Вложения -> Лист("Вложить", onClose = { слой = null }) {
                BarkListRow(title = "Снять", icon = BarkIcon.Report, onClick = { слой = null; съёмка = true })
                BarkListRow(title = "Снимки из галереи", icon = BarkIcon.Photo, onClick = {
                    слой = null
                    изГалереи.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                })
                BarkListRow(title = "Видео", icon = BarkIcon.VideoCall, onClick = { слой = null; ролик = false })
                BarkListRow(title = "Файл", icon = BarkIcon.Attach, onClick = {
                    слой = null; выбратьФайл.launch(arrayOf("application/pdf", "image/*"))
                })
            }

            else -> {}
        }

        // remember(m) starts a new, empty reason for each message. The reason is trimmed, and an
        // empty one is still sent.
        отклонить?.let { m ->
            var почему by remember(m) { mutableStateOf("") }
            Лист("Почему отказываете", onClose = { отклонить = null }) {
                BarkTextField("Причина", почему, { почему = it })
                BarkButton(
                    "Отклонить",
                    onClick = {
                        отклонить = null
                        scope.launch { rejectAndReport(model, m, почему.trim(), отдача, blocked) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Sending clears the preview, the bytes and the share flag only after the route returns.
        // Replacing a file keeps the preview until a new file is picked, while photos and video
        // close it and reopen capture.
        показ.value?.let { вложение ->
            AttachmentPreviewScreen(
                вложение = вложение,
                подпись = model.draft,
                onSend = {
                    scope.launch {
                        chatRouteSendAttachment(вложение, файл.value, model, изПоделились, deps.поделились, blocked)
                        показ.value = null; файл.value = null; изПоделились = false
                    }
                },
                onReplace = {
                    when (вложение) {
                        is ВложениеКПоказу.Снимок -> { показ.value = null; съёмка = true }
                        is ВложениеКПоказу.Ролик -> { показ.value = null; ролик = false }
                        is ВложениеКПоказу.Файл -> выбратьФайл.launch(arrayOf("application/pdf", "image/*"))
                    }
                },
                onCancel = { показ.value = null; файл.value = null; изПоделились = false },
                onAddMore = { съёмка = true },
                onRemovePhoto = { i -> (вложение as? ВложениеКПоказу.Снимок)?.let { показ.value = убратьКадр(it, i) } },
            )
        }

        // maxCount is the room left in the current preview. Extra frames merge through
        // добавитьКадры, and its message, if any, goes to the notice.
        if (съёмка) {
            PhotoCaptureScreen(
                onCaptured = { кадры ->
                    съёмка = false
                    val итог = добавитьКадры(показ.value, кадры)
                    показ.value = итог.набор
                    итог.скажи?.let { blocked.value = it }
                },
                ставитВремя = false,
                maxCount = свободноКадров(показ.value),
                onCancel = { съёмка = false },
            )
        }

        // A video note is sent as soon as it is recorded. A plain video goes to the preview with
        // its first frame and that frame's time in milliseconds.
        ролик?.let { кружок ->
            VideoCaptureScreen(
                isNote = кружок,
                onRecorded = { байты ->
                    ролик = null
                    if (кружок) scope.launch { chatRouteSendVideo(model, байты) }
                    else {
                        val первый = ПервыйКадрРолика.из(байты)
                        показ.value = ВложениеКПоказу.Ролик(байты, первый.кадр, первый.миллисекунды)
                    }
                },
                onCancel = { ролик = null },
            )
        }

        // The destructuring gives the photo ids and the start index; closing sets снимки to null.
        снимки?.let { (ids, start) ->
            PhotoViewerLayer(fileIds = ids, start = start, cache = media, onClose = { снимки = null })
        }

        // Drawn last, so the video player covers every other layer.
        playing.value?.let { f ->
            VideoPlayerLayer(file = f, isNote = playingIsNote.value, onClose = { playing.value = null })
        }
    }
}

/**
 * Ряды ленты по порядку сообщений: подпись дня у первого сообщения дня, края группы
 * подряд идущих сообщений одного автора за день и черта перед первым непрочитанным чужим.
 */
private fun строкиЛенты(
    сообщения: List<MessageRow>,
    прочитаноДо: Long?,
    своё: (MessageRow) -> Boolean,
): List<СтрокаЛенты> {
    // Read once, so every day label in one build uses the same reference time.
    val сейчас = System.currentTimeMillis()
    // Server time is used when present, and device time for messages the server has not stamped.
    fun время(m: MessageRow) = m.createdAtServer ?: m.createdAtDevice
    // When dayLabel returns null, the day counts as "сегодня".
    fun день(m: MessageRow) = TimeText.dayLabel(время(m), сейчас) ?: "сегодня"
    // The line marks the first message from someone else whose seq is above the mark. A missing
    // seq counts as 0, so such a message is never marked, and a null mark means no line at all.
    val первоеНепрочитанное = прочитаноДо?.let { до ->
        сообщения.firstOrNull { m -> !своё(m) && (m.seq ?: 0L) > до }?.localId
    }
    // Each row looks at its neighbours. Example: A and B from user 1 on Monday, then C from user 1
    // on Tuesday. A starts a group, B ends it, and C gets a new day label and starts a group of
    // its own.
    return сообщения.mapIndexed { i, m ->
        val прежнее = сообщения.getOrNull(i - 1)
        val следующее = сообщения.getOrNull(i + 1)
        val новыйДень = прежнее == null || день(прежнее) != день(m)
        // Neighbours join a group only when both exist, share an author and fall on the same day
        // label.
        fun вместе(a: MessageRow?, b: MessageRow?) =
            a != null && b != null && a.authorUserId == b.authorUserId && день(a) == день(b)
        СтрокаЛенты(
            сообщение = m,
            подписьДня = if (новыйДень) день(m) else null,
            началоГруппы = !вместе(прежнее, m),
            конецГруппы = !вместе(m, следующее),
            чертаНепрочитанного = m.localId == первоеНепрочитанное,
        )
    }
}

/** Полоска над полем ввода: что правим или на что отвечаем. */
@Composable
private fun Полоска(заголовок: String, текст: String, onClose: () -> Unit) {
    // The title is one line in the accent colour, the preview is one ellipsized line, and the
    // cancel button calls onClose.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(заголовок, color = BarkColors.accent, style = BarkText.caption, maxLines = 1)
            Text(текст, color = BarkColors.textSub, style = BarkText.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        BarkIconButton(BarkIcon.Cancel, "Отменить", onClick = onClose)
    }
}

/** Лист поверх переписки: затемнение и панель снизу; нажатие по затемнению закрывает. */
@Composable
private fun Лист(заголовок: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    // The dim area fills the screen and the panel sits at the bottom.
    Column(Modifier.fillMaxSize().background(BarkColors.overlay)) {
        // This spacer takes all the height the panel leaves free and closes the sheet when tapped.
        Box(Modifier.weight(1f).fillMaxWidth().clickable(onClick = onClose))
        // The panel is capped at 480dp and scrolls, so long lists such as forward targets stay
        // reachable.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 480.dp)
                .background(BarkColors.surface)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(заголовок, color = BarkColors.textStrong, style = BarkText.title, modifier = Modifier.weight(1f))
                BarkIconButton(BarkIcon.Cancel, "Закрыть", onClick = onClose)
            }
            // The content is placed below the title row and spaced by the column's arrangement.
            content()
        }
    }
}
