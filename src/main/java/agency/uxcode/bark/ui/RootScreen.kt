/*
 * Chooses which top-level interface the app shows and, once the user is signed in, wires every
 * screen into one navigation graph. RootScreen follows AppState.root and a pending invite code.
 * MainRoot starts the hubs for the signed-in owner, builds the bottom tabs from MoneyRights, and
 * hosts all routes. Each route remembers its own model and launches suspend actions on a scope
 * tied to its composition. Update bars, shared files, the notification prompt and the call screen
 * are drawn above the graph.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AcceptanceQueueModel
import agency.uxcode.bark.app.AccessModel
import agency.uxcode.bark.app.AppRoot
import agency.uxcode.bark.app.AppState
import agency.uxcode.bark.app.AskMoneyModel
import agency.uxcode.bark.app.AssistantModel
import agency.uxcode.bark.app.BarkDeps
import agency.uxcode.bark.app.ChatMembersModel
import agency.uxcode.bark.app.ChatsModel
import agency.uxcode.bark.app.ContactsModel
import agency.uxcode.bark.app.DeskModel
import agency.uxcode.bark.app.HandoverModel
import agency.uxcode.bark.app.IncomingRequestsModel
import agency.uxcode.bark.app.MoneyHomeViewModel
import agency.uxcode.bark.app.MoneyRights
import agency.uxcode.bark.app.NewGroupModel
import agency.uxcode.bark.app.OperationModel
import agency.uxcode.bark.app.PayoutsModel
import agency.uxcode.bark.app.PayslipModel
import agency.uxcode.bark.app.PendingOpen
import agency.uxcode.bark.app.ShiftViewModel
import agency.uxcode.bark.app.СостояниеОбновления
import agency.uxcode.bark.capture.ReceiptScan
import agency.uxcode.bark.chat.ArchiveMessageOut
import agency.uxcode.bark.chat.ChatArchiveService
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.chat.VoiceRecorder
import agency.uxcode.bark.money.EmployeeCard
import agency.uxcode.bark.shift.PatrolReader
import agency.uxcode.bark.shift.PresenceSummary
import agency.uxcode.bark.shift.ShiftService
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkTab
import agency.uxcode.bark.ui.ds.BarkText
import android.app.Activity
import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale

/**
 * Корень интерфейса: вход, главный экран с вкладками и маршрутами или требование обновиться.
 * Модели экранов создаются здесь, из [BarkDeps].
 */
@Composable
fun RootScreen(
    appState: AppState,
    moneyVm: MoneyHomeViewModel,
    shiftVm: ShiftViewModel,
    deps: BarkDeps,
    device: String,
) {
    // The same root value keys the invite effect and picks the branch below, so both react to one
    // change together.
    val root = appState.root
    // Код из ссылки-приглашения: без входа — входим по нему, со входом — меняем учётную запись.
    LaunchedEffect(root, PendingOpen.inviteCode) {
        // While root is Checking or UpdateRequired the code waits. Because the effect is keyed on
        // root, a code pending at launch is used once Auth or Main is reached.
        if (root != AppRoot.Auth && root != AppRoot.Main) return@LaunchedEffect
        // With no pending code the effect ends without doing anything.
        val code = PendingOpen.takeInvite() ?: return@LaunchedEffect
        if (root == AppRoot.Auth) appState.signInByInvite(code, device) else appState.signOutThenSignIn(code, device)
    }
    // The background fill is drawn for every root, including Checking, which draws nothing else.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        when (root) {
            // Nothing but the background is shown while the app works out which root applies.
            AppRoot.Checking -> Unit
            AppRoot.Auth -> ВходRoot(appState, deps, device)
            AppRoot.Main -> MainRoot(appState, moneyVm, shiftVm, deps)
            AppRoot.UpdateRequired -> ОбновитесьRoot(deps)
        }
    }
}

/**
 * Shows the welcome screen first and the login form once the user asks for it. A shared-files
 * notice can sit on top of either.
 */
@Composable
private fun ВходRoot(appState: AppState, deps: BarkDeps, device: String) {
    // The flag is saveable, so an open login form stays open across configuration changes.
    var showLogin by rememberSaveable { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        if (showLogin) {
            LoginScreen(
                isBusy = appState.isSigningIn,
                refusal = appState.refusal,
                onSignIn = { code -> appState.signInByInvite(code, device) },
                onRefusalShown = appState::clearRefusal,
            )
        } else {
            WelcomeScreen(onShowLogin = { showLogin = true })
        }
        // Drawn only when deps.поделились is non-null, centred at the bottom above whichever
        // screen is showing.
        deps.поделились?.let { ЖдётВхода(поделились = it, modifier = Modifier.align(Alignment.BottomCenter).padding(Bark.Space.x4)) }
    }
}

/** Сервер не принимает эту версию: только обновление. */
@Composable
private fun ОбновитесьRoot(deps: BarkDeps) {
    // The update check runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { deps.обновление.проверить() }
    Column(
        Modifier.fillMaxSize().padding(Bark.Space.x6),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Нужна новая версия", style = BarkText.title, textAlign = TextAlign.Center)
        Text(
            "Эта версия Барка больше не работает с сервером. Обновите приложение, чтобы продолжить.",
            style = BarkText.body,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = Bark.Space.x3),
        )
        // The bar shares the same update object whose check was started above, so it reflects that
        // check's progress.
        ПолосаОбновления(обновление = deps.обновление)
    }
}

/**
 * Exists only while root is Main. Everything remembered here (the back stack, the media cache, the
 * chats model and the chosen tab) is discarded when the user leaves the signed-in state.
 */
@Composable
private fun MainRoot(appState: AppState, moneyVm: MoneyHomeViewModel, shiftVm: ShiftViewModel, deps: BarkDeps) {
    // A single controller serves every route below and every overlay that navigates.
    val nav = rememberNavController()
    // The scope is tied to MainRoot's composition. Actions launched from the chats tab and the
    // contacts, group, requests, notifications, acceptance and handover routes run on it.
    val scope = rememberCoroutineScope()
    // One cache per signed-in session, handed to every route that shows pictures, so they all
    // share the files under attachmentsDir.
    val media = remember { MediaCache(deps.attachmentsDir) }
    // Rights are read again on each recomposition, so tabs and per-route options follow the
    // current rights.
    val rights = deps.rights()
    // Remembered once and made available to all descendants through the provider below.
    val главные = remember { ГлавныеКнопки() }
    // The chats model lives here rather than inside the chats tab because both ChatsScreen and
    // ShareHost read its chat list.
    val chats = remember { ChatsModel(deps) }
    // The chosen tab survives configuration changes and starts on Money.
    var section by rememberSaveable { mutableStateOf(Section.Money) }

    // Вошли: хабы слушают сервер, звонки опрашиваются, принятые файлы ждут этого человека.
    LaunchedEffect(deps.ownerId()) {
        // The hubs start in a fixed order: chats, notifications, call listening, then a wake-up of
        // the call poll. The whole block runs again whenever ownerId changes.
        deps.chats.start()
        deps.notifications.wakeUp()
        deps.calls.listen()
        // Before sign-in the poll could not load the call capabilities and waits 15 s to retry.
        deps.calls.wake()
        // The shared-files holder is told who signed in only when an owner id exists.
        deps.ownerId()?.let { deps.поделились?.вошёл(it) }
    }
    // Фокус из уведомления: чат или звонок, переведённый в чат.
    val prompt = deps.push?.access?.prompt
    // Keyed on three values, so the target chat is worked out again whenever a new open request
    // arrives, the call screen appears or disappears, or the notification prompt shows or hides.
    // Navigation happens only when a chat id comes back.
    LaunchedEffect(PendingOpen.changes, deps.calls.stage.showsScreen, prompt) {
        val chatId = PendingOpen.target(
            идётЗвонок = deps.calls.stage.showsScreen,
            поверхПросьба = prompt != null,
            звонокВЧат = notificationOpener(deps.calls),
        )
        if (chatId != null) nav.navigate("chat/$chatId")
    }
    // Notification access is refreshed again on every change of call stage.
    LaunchedEffect(deps.calls.stage) { refreshNotificationAccess(deps.push?.access, deps.calls) }

    // Money is always first, and the other tabs follow rights. A user who may only chat gets
    // [Money, Chats]. A user who may view duty and invite gets [Money, Shift, Access].
    val tabs = buildList {
        add(Section.Money)
        if (rights.mayChat) add(Section.Chats)
        if (rights.mayMarkDuty || rights.mayViewDuty) add(Section.Shift)
        if (rights.mayManageAccess || rights.mayInvite) add(Section.Access)
    }
    // If the saved tab has lost its right, for example Access after access rights were removed,
    // Money is shown instead. The saved value itself is left as it is.
    val current = if (section in tabs) section else Section.Money
    // These shared lambdas let the tab screens and nested routes open the profile and
    // notifications the same way.
    val goProfile = { nav.navigate(Routes.PROFILE) }
    val goNotifications = { nav.navigate(Routes.NOTIFICATIONS) }
    val unreadNotifications = deps.notifications.unread

    // The provider wraps both the navigation graph and the overlays, so every screen can read the
    // same buttons holder.
    CompositionLocalProvider(LocalГлавныеКнопки provides главные) {
        Box(Modifier.fillMaxSize()) {
            // All four tabs live under the single MONEY destination. Switching tabs only changes
            // section and adds no back stack entry.
            NavHost(navController = nav, startDestination = Routes.MONEY) {
                composable(Routes.MONEY) {
                    // The bottom bar is drawn only when there is more than one tab. Its padding is
                    // applied to the content box so tab content does not sit under the bar.
                    Scaffold(
                        bottomBar = {
                            if (tabs.size > 1) ВкладкиBar(tabs, current, deps.chats.unread) { section = it }
                        },
                    ) { padding ->
                        Box(Modifier.padding(padding)) {
                            // The switch uses current rather than section, so the right-checked
                            // fallback decides which tab draws.
                            when (current) {
                                Section.Money -> MoneyTab(appState, moneyVm, deps, rights, nav, media, goProfile, goNotifications, unreadNotifications)
                                // onSiteLeads reports success: it returns true only when a
                                // site-leads chat id came back and the app navigated to it.
                                // onRefresh and the other actions reuse the same chats model
                                // ShareHost reads.
                                Section.Chats -> ChatsScreen(
                                    chats = chats.chats,
                                    isLoading = chats.isLoading,
                                    problem = chats.problem,
                                    pending = chats.pending,
                                    failed = chats.failed,
                                    onOpen = { row -> nav.navigate("chat/${row.chatId}") },
                                    onNewChat = { nav.navigate(Routes.CONTACTS) },
                                    onAssistant = { scope.launch { openAssistant(chats, nav) } },
                                    onAvito = { scope.launch { openAvitoChat(chats, nav) } },
                                    mayAvito = rights.mayAvito,
                                    onSiteLeads = { chats.openSiteLeadsChat()?.also { nav.navigate("chat/$it") } != null },
                                    maySiteLeads = rights.maySiteLeads,
                                    onArchive = { nav.navigate(Routes.CHAT_ARCHIVE) },
                                    mayArchive = rights.mayChatArchive,
                                    assistantHint = chats.assistantHint,
                                    media = media,
                                    onRetry = { scope.launch { chats.load() } },
                                    onOpenProfile = goProfile,
                                    onOpenNotifications = goNotifications,
                                    unreadNotifications = unreadNotifications,
                                    onRefresh = { refreshChats(chats) },
                                    faceName = deps.displayName(),
                                    faceFileId = appState.avatarFileId,
                                ).also {
                                    // This effect lives only while the Chats tab is composed.
                                    // Leaving the tab cancels the three watchers and the hint
                                    // load, and returning starts them again and reloads. The
                                    // watchers run as child coroutines while load() runs in the
                                    // effect body itself.
                                    LaunchedEffect(chats) {
                                        launch { chats.watch() }
                                        launch { chats.watchPending() }
                                        launch { chats.watchFailed() }
                                        launch { chats.loadAssistantHint() }
                                        chats.load()
                                    }
                                }
                                // The shift tab gets the profile shortcut but not the
                                // notifications one.
                                Section.Shift -> ShiftTab(appState, shiftVm, deps, rights, nav, media, goProfile)
                                // Access management needs the rights, to tell managing apart from
                                // only inviting.
                                Section.Access -> AccessRoute(deps, rights, goProfile)
                            }
                        }
                    }
                }
                // A model remembered inside a destination belongs to that back stack entry. It
                // lives while the route is on the stack and is rebuilt on the next visit.
                composable(Routes.CONTACTS) {
                    val model = remember { ContactsModel(deps) }
                    // Contacts load once per model, and the retry handler runs the same load again
                    // on the shared scope.
                    LaunchedEffect(model) { loadContacts(model) }
                    ContactsScreen(
                        contacts = model.visible,
                        needle = model.needle,
                        isLoading = model.isLoading,
                        problem = model.problem,
                        notice = model.notice,
                        onDismissNotice = { model.notice = null },
                        notYetOnServer = model.notYetOnServer,
                        onNeedle = { model.needle = it },
                        onPick = { человек -> scope.launch { openContactChat(model, человек, nav) } },
                        onNewGroup = { nav.navigate(Routes.NEW_GROUP) },
                        onRetry = { scope.launch { loadContacts(model) } },
                        onBack = { nav.popBackStack() },
                        media = media,
                    )
                }
                // Same pattern as contacts: the group form model is scoped to this entry, loads
                // once, and the Back handler pops only this route.
                composable(Routes.NEW_GROUP) {
                    val model = remember { NewGroupModel(deps) }
                    LaunchedEffect(model) { loadGroupForm(model) }
                    NewGroupScreen(
                        contacts = model.visible,
                        chosen = model.chosen,
                        title = model.title,
                        autoTitle = model.autoTitle,
                        needle = model.needle,
                        isLoading = model.isLoading,
                        isCreating = model.isCreating,
                        problem = model.problem,
                        notice = model.actionProblem,
                        onDismissNotice = { model.actionProblem = null },
                        notYetOnServer = model.notYetOnServer,
                        onTitle = { model.title = it },
                        onNeedle = { model.needle = it },
                        onToggle = model::toggle,
                        onCreate = { scope.launch { createGroupChat(model, nav) } },
                        onBlocked = { },
                        onRetry = { scope.launch { loadGroupForm(model) } },
                        onBack = { nav.popBackStack() },
                    )
                }
                // The id travels in the path and the already-known name in the query, so the
                // header can show a name before the card loads. The link builder passes that name
                // through Uri.encode so spaces and reserved characters do not break the route. A
                // missing id becomes an empty string.
                composable("${Routes.EMPLOYEE}/{id}?name={name}") { entry ->
                    val employeeId = entry.arguments?.getString("id").orEmpty()
                    // The three states are passed as MutableState objects to the loader, which
                    // writes loading, error and card into them.
                    val loading = remember { mutableStateOf(true) }
                    val error = remember { mutableStateOf<String?>(null) }
                    val card = remember { mutableStateOf<EmployeeCard?>(null) }
                    var попытка by remember { mutableIntStateOf(0) }
                    // Retry bumps the attempt counter. That changes the effect's key, so the same
                    // id is loaded again.
                    LaunchedEffect(попытка) { loadEmployeeCard(employeeId, loading, error, card) }
                    EmployeeCardScreen(
                        карточка = card.value,
                        знакомоеИмя = entry.arguments?.getString("name"),
                        isLoading = loading.value,
                        problem = error.value,
                        onRetry = { попытка++ },
                        onBack = { nav.popBackStack() },
                    )
                }
                composable(Routes.PAYSLIP) { PayslipRoute(deps, nav) }
                composable(Routes.ASK) { AskMoneyRoute(deps, nav) }
                // The requests model is built without deps, unlike the contacts and group models.
                composable(Routes.REQUESTS) {
                    val model = remember { IncomingRequestsModel() }
                    LaunchedEffect(model) { model.load() }
                    IncomingRequestsScreen(
                        requests = model.requests,
                        подотчёт = model.подотчёт,
                        свежиеОстатки = model.свежиеОстатки,
                        isLoading = model.isLoading,
                        busyId = model.busyId,
                        problem = model.problem,
                        done = model.done,
                        onIssue = { r -> scope.launch { issueRequest(model, r) } },
                        onReject = { r, reason -> scope.launch { rejectRequest(model, r, reason) } },
                        onBack = { nav.popBackStack() },
                    )
                }
                // A missing localId becomes an empty string rather than stopping navigation.
                composable("${Routes.OPERATION}/{localId}") { entry ->
                    OperationRoute(deps, entry.arguments?.getString("localId").orEmpty(), nav, media)
                }
                // The chat screen leads to its members route and to a linked dialog's route, both
                // built from the ids it hands back.
                composable("${Routes.CHAT}/{id}") { entry ->
                    val chatId = entry.arguments?.getString("id").orEmpty()
                    ChatScreen(
                        deps = deps,
                        chatId = chatId,
                        media = media,
                        onBack = { nav.popBackStack() },
                        onOpenMembers = { id -> nav.navigate("${Routes.CHAT_MEMBERS}/$id") },
                        onOpenDialog = { dialog -> nav.navigate("${Routes.AVITO_DIALOG}/${dialog.id}") },
                    )
                }
                // The chat argument is optional. It is null when the archive is opened from the
                // chats list, which navigates to the bare route.
                composable("${Routes.CHAT_ARCHIVE}?chat={chat}") { entry ->
                    ChatArchiveRoute(entry.arguments?.getString("chat"), nav)
                }
                composable("${Routes.CHAT_MEMBERS}/{id}") { entry ->
                    ChatMembersRoute(deps, entry.arguments?.getString("id").orEmpty(), nav, media)
                }
                composable(Routes.ASSISTANT) { AssistantRoute(deps, nav) }
                // Release details exist only in the found and ready states. In any other state the
                // screen gets an empty version and null notes.
                composable(Routes.UPDATE_NOTES) {
                    val выпуск = when (val s = deps.обновление.состояние) {
                        is СостояниеОбновления.Найдено -> s.выпуск
                        is СостояниеОбновления.Готово -> s.выпуск
                        else -> null
                    }
                    UpdateNotesScreen(
                        версия = выпуск?.versionName.orEmpty(),
                        заметки = выпуск?.notes,
                        onBack = { nav.popBackStack() },
                        полоса = { ПолосаОбновления(обновление = deps.обновление) },
                    )
                }
                // The history list and the installed marker are read when this route composes.
                composable(Routes.UPDATE_HISTORY) {
                    UpdateHistoryScreen(
                        записи = deps.чтоНового.история(),
                        установлена = deps.чтоНового.установлена,
                        onBack = { nav.popBackStack() },
                    )
                }
                // The dialog route receives the rights object so it can decide whether writing is
                // allowed.
                composable("${Routes.AVITO_DIALOG}/{id}") { entry ->
                    AvitoDialogRoute(entry.arguments?.getString("id").orEmpty(), rights, nav)
                }
                // Without a push kit, prompt is null, so isAllowed is true and onCheck is null.
                // Allowing refreshes access and passes whether a call screen is currently showing.
                composable(Routes.NOTIFICATIONS) {
                    val hub = deps.notifications
                    NotificationsScreen(
                        items = hub.items,
                        unread = hub.unread,
                        isLive = hub.isLive,
                        isAllowed = deps.push?.access?.prompt == null,
                        onAllow = { deps.push?.access?.let { scope.launch { it.refresh(inCall = deps.calls.stage.showsScreen) } } },
                        onMarkAllRead = { scope.launch { markAllNotificationsRead(hub) } },
                        onBack = { nav.popBackStack() },
                        onCheck = deps.push?.let { { nav.navigate(Routes.NOTIFICATION_CHECK) } },
                    )
                }
                // Without a push kit this route draws nothing, so Back is the only way out of it.
                composable(Routes.NOTIFICATION_CHECK) {
                    val kit = deps.push
                    if (kit != null) {
                        val a = rememberNotificationCheck(kit = kit)
                        NotificationCheckScreen(state = a.state, onCheck = a.check, onFix = a.fix, onBack = { nav.popBackStack() })
                    }
                }
                // The acceptance queue model is built without deps and loads once per entry.
                // Accept and reject run on the shared scope.
                composable(Routes.ACCEPTANCE) {
                    val model = remember { AcceptanceQueueModel() }
                    LaunchedEffect(model) { model.load() }
                    AcceptanceQueueScreen(
                        claims = model.claims,
                        isLoading = model.isLoading,
                        busyId = model.busyId,
                        problem = model.problem,
                        done = model.done,
                        onAccept = { c -> scope.launch { acceptClaim(model, c) } },
                        onReject = { c, reason -> scope.launch { rejectClaim(model, c, reason) } },
                        onBack = { nav.popBackStack() },
                        media = media,
                    )
                }
                // The amount and basis fields write straight into the model. Sending runs on the
                // shared scope, and a blocked tap asks the model to explain.
                composable(Routes.HANDOVER) {
                    val model = remember { HandoverModel(deps) }
                    LaunchedEffect(model) { model.load() }
                    HandoverScreen(
                        state = model.state,
                        amount = model.amount,
                        basis = model.basis,
                        onAmount = { model.amount = it },
                        onBasis = { model.basis = it },
                        onPick = model::choose,
                        onSend = { scope.launch { sendHandover(model) } },
                        onBlocked = model::explain,
                    )
                }
                // The payouts route gets the media cache so it can show proof photos.
                composable(Routes.PAYOUTS) { PayoutsRoute(nav, media) }
                // The trailing lambda switches the tab to Access. ProfileRoute calls it after
                // popping back to MONEY, so the invite action lands on that tab.
                composable(Routes.PROFILE) { ProfileRoute(appState, moneyVm, deps, rights, nav, media) { section = Section.Access } }
                // The presence summary receives appState only for the header face.
                composable(Routes.PRESENCE) { PresenceRoute(deps, nav, goProfile, media, appState) }
            }
            // Поверх навигации: звонок, просьба об уведомлениях, принятые файлы, полосы обновления.
            ПолосыОбновления(deps, nav, Modifier.align(Alignment.BottomCenter))
            // ShareHost uses the same chats model as the Chats tab. Picking a row first records
            // the chosen chat with the shared-files holder, then opens that chat.
            deps.поделились?.let { поделились ->
                ShareHost(
                    поделились = поделились,
                    чаты = chats.chats,
                    чатыГрузятся = chats.isLoading,
                    можноПисать = rights.mayChat,
                    загрузитьЧаты = { chats.load() },
                    onPick = { row -> поделились.выбратьЧат(row.chatId); nav.navigate("chat/${row.chatId}") },
                )
            }
            // The prompt is hosted only when both the push kit and a prompt mode exist. Once
            // permission is granted, the registrar is woken.
            val kit = deps.push
            val mode = kit?.access?.prompt
            if (kit != null && mode != null) {
                NotificationPromptHost(access = kit.access, mode = mode, onAllowed = { kit.registrar.wake() })
            }
            // The call screen is the last child of the Box, so it draws above the graph and every
            // other overlay.
            if (deps.calls.stage.showsScreen) CallHost(center = deps.calls)
        }
    }
}

@Composable
private fun ВкладкиBar(tabs: List<Section>, current: Section, chatsUnread: Int, onPick: (Section) -> Unit) {
    // Each section maps to a fixed pair of plain and filled icons, keyed by the enum name. Only
    // Chats carries an unread count.
    val вид = tabs.map { s ->
        when (s) {
            Section.Money -> BarkTab(s.name, s.title, BarkIcon.Wallet, BarkIcon.WalletFilled)
            Section.Chats -> BarkTab(s.name, s.title, BarkIcon.Chat, BarkIcon.ChatFilled, unread = chatsUnread)
            Section.Shift -> BarkTab(s.name, s.title, BarkIcon.Shift, BarkIcon.ShiftFilled)
            Section.Access -> BarkTab(s.name, s.title, BarkIcon.User, BarkIcon.UserFilled)
        }
    }
    // Tabs and their views are built from the same list in the same order, so zipping pairs each
    // section with its own view.
    NavigationBar {
        tabs.zip(вид).forEach { (s, tab) ->
            val active = s == current
            // The badge is drawn only when the unread count is above zero.
            NavigationBarItem(
                selected = active,
                onClick = { onPick(s) },
                icon = {
                    BadgedBox(badge = { if (tab.unread > 0) Badge { Text(tab.unread.toString()) } }) {
                        // The active tab uses its filled icon and falls back to the plain one when
                        // it has none.
                        BarkIconView(if (active) tab.activeIcon ?: tab.icon else tab.icon)
                    }
                },
                label = { Text(tab.title) },
            )
        }
    }
}

/**
 * Shows either the desk over everyone's money or the user's own money home, chosen by rights.
 */
@Composable
private fun MoneyTab(
    appState: AppState,
    moneyVm: MoneyHomeViewModel,
    deps: BarkDeps,
    rights: MoneyRights,
    nav: NavHostController,
    media: MediaCache,
    goProfile: () -> Unit,
    goNotifications: () -> Unit,
    unreadNotifications: Int,
) {
    val scope = rememberCoroutineScope()
    // The desk path returns early, so on it moneyVm is never started and none of the capture,
    // confirm, duplicate or decline overlays below can appear.
    if (rights.seesOthersMoney) {
        val model = remember { DeskModel() }
        // The first load uses the model's current order, and onOrder loads again with the chosen
        // one. People without an employee_id do not open a card.
        LaunchedEffect(model) { loadDesk(model, model.order, rights) }
        DeskScreen(
            persons = model.persons,
            isLoading = model.isLoading,
            problem = model.problem,
            order = model.order,
            queueCount = model.queueCount,
            payoutsCount = model.payoutsCount,
            requestsCount = model.requestsCount,
            mayAcceptClaims = rights.mayAcceptClaims,
            mayMarkPayouts = rights.mayMarkPayouts,
            mayDecideRequests = rights.mayDecideRequests,
            onOrder = { порядок -> scope.launch { loadDesk(model, порядок, rights) } },
            onOpenQueue = { nav.navigate(Routes.ACCEPTANCE) },
            onOpenPayouts = { nav.navigate(Routes.PAYOUTS) },
            onOpenRequests = { nav.navigate(Routes.REQUESTS) },
            onOpenProfile = goProfile,
            onOpenPerson = { p -> p.employee_id?.let { nav.navigate(сотрудник(it, p.employee_name)) } },
            faceName = deps.displayName(),
            faceFileId = appState.avatarFileId,
            media = media,
        )
        return
    }
    // Started and then refreshed, in that order, once per view model instance.
    LaunchedEffect(moneyVm) {
        moneyVm.start()
        moneyVm.refresh()
    }
    // declining holds the id of the transfer whose decline sheet is open. picking and refining
    // open the category picker and the amount sheet over the confirm card.
    var declining by remember { mutableStateOf<String?>(null) }
    var picking by remember { mutableStateOf(false) }
    var refining by remember { mutableStateOf(false) }
    // Payslip and handover callbacks are null when the rights forbid them, so the screen gets no
    // handler for those actions.
    MoneyHomeScreen(
        state = moneyVm.state,
        onReport = { moneyVm.openCapture() },
        onAskMoney = { nav.navigate(Routes.ASK) },
        onOpenOperation = { localId -> nav.navigate("${Routes.OPERATION}/$localId") },
        onOpenRequests = { nav.navigate(Routes.REQUESTS) },
        onOpenProfile = goProfile,
        onAcceptTransfer = moneyVm::acceptTransfer,
        onDeclineTransfer = { declining = it },
        onOpenPayslip = if (rights.maySeePayslip) ({ nav.navigate(Routes.PAYSLIP) }) else null,
        onOpenNotifications = goNotifications,
        unreadNotifications = unreadNotifications,
        onHandover = if (rights.mayTransfer) ({ nav.navigate(Routes.HANDOVER) }) else null,
        faceName = deps.displayName(),
        faceFileId = appState.avatarFileId,
        media = media,
    )
    // The layer decides which overlay is drawn after the home screen; null draws none. For a
    // duplicate, both confirm and cancel just close the layer. "Show original" exists only when
    // claimLocalId is set, and it closes the layer before opening that operation. The first-seen
    // time is formatted as day, Russian month name, hours and minutes.
    when (val layer = moneyVm.layer) {
        null -> Unit
        MoneyHomeViewModel.Layer.Capture -> ReceiptCaptureScreen(
            onCaptured = { scan, photo, manual -> moneyVm.captured(scan, photo, manual) },
            onCancel = { moneyVm.closeLayer() },
        )
        is MoneyHomeViewModel.Layer.Confirm -> {
            // The bytes are decoded once per photo array. Undecodable bytes make decodeByteArray
            // return null, and the card then shows no picture.
            val shot = remember(layer.photo) {
                layer.photo?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
            }
            // A manually entered amount wins over the scanned receipt's sum, both in kopecks. A
            // scan that is not a Receipt gives null when there is no manual amount.
            ConfirmCard(
                title = moneyVm.confirmTitle ?: "Расход",
                amountKopecks = layer.manualAmount ?: (layer.scan as? ReceiptScan.Receipt)?.code?.sumKopecks,
                timeText = moneyVm.confirmTimeText,
                categoryTitle = moneyVm.confirmCategory?.title,
                onConfirm = { moneyVm.confirm(layer) },
                onRetake = { moneyVm.openCapture() },
                onCancel = { moneyVm.closeLayer() },
                amountHint = moneyVm.confirmAmountHint,
                isSending = moneyVm.isConfirming,
                onPickCategory = { picking = true },
                onRefineAmount = { refining = true },
                shot = shot,
            )
            // The category list starts empty and fills when categoriesForPicker returns. Choosing
            // a category stores it and closes the picker in the same tap.
            if (picking) {
                val categories by androidx.compose.runtime.produceState(emptyList<agency.uxcode.bark.data.CategoryRow>()) {
                    value = moneyVm.categoriesForPicker()
                }
                CategoryPicker(
                    categories = categories,
                    chosen = moneyVm.confirmCategory,
                    onPick = { moneyVm.chooseCategory(it); picking = false },
                    onBack = { picking = false },
                )
            }
            // The sheet starts from the same amount the confirm card shows, whether manual or
            // scanned.
            if (refining) {
                AmountRefineSheet(
                    current = layer.manualAmount ?: (layer.scan as? ReceiptScan.Receipt)?.code?.sumKopecks,
                    onDone = { moneyVm.refineAmount(it); refining = false },
                    onClose = { refining = false },
                )
            }
        }
        is MoneyHomeViewModel.Layer.Duplicate -> ConfirmCard(
            title = layer.title,
            amountKopecks = null,
            timeText = null,
            categoryTitle = null,
            onConfirm = { moneyVm.closeLayer() },
            onRetake = { moneyVm.openCapture() },
            onCancel = { moneyVm.closeLayer() },
            duplicate = DuplicateInfo(
                firstSeenText = SimpleDateFormat("d MMMM, HH:mm", Locale("ru")).format(Date(layer.firstSeenAt)),
                claimTitle = layer.title,
                amountKopecks = null,
                onShowOriginal = layer.claimLocalId?.let { id ->
                    { moneyVm.closeLayer(); nav.navigate("${Routes.OPERATION}/$id") }
                },
            ),
        )
    }
    // The row is looked up by id in the current state. If it is no longer there, the sheet shows
    // an amount of 0 and no sender. Both declining and closing clear the flag.
    declining?.let { id ->
        val row = moneyVm.state.incomingTransfers.firstOrNull { it.id == id }
        TransferDeclineSheet(
            amountKopecks = row?.amountKopecks ?: 0L,
            fromName = row?.fromName,
            onDecline = { reason -> moneyVm.declineTransfer(id, reason); declining = null },
            onClose = { declining = null },
        )
    }
}

/**
 * Hosts the shift screen together with the NFC patrol reader and the photo check-in.
 */
@Composable
private fun ShiftTab(
    appState: AppState,
    shiftVm: ShiftViewModel,
    deps: BarkDeps,
    rights: MoneyRights,
    nav: NavHostController,
    media: MediaCache,
    goProfile: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // A reader exists only when the context is an Activity. Otherwise it is null, and patrols are
    // blocked with the NFC reason.
    val activity = LocalContext.current as? Activity
    // The reader is rebuilt only when the activity changes.
    val reader = remember(activity) { activity?.let(::PatrolReader) }
    // The effect's cleanup is tied to the current reader and runs again when the reader changes.
    DisposableEffect(reader) { ShiftReaderDisposable(reader) }
    var checkingIn by remember { mutableStateOf<agency.uxcode.bark.shift.DutyAssignment?>(null) }
    var спрашивали by remember { mutableStateOf(false) }
    // The flag is true when the meta key holds any value. It is read once when the tab opens.
    LaunchedEffect(Unit) { спрашивали = deps.dao.meta("duty.location.asked") != null }
    // Вкладку перечитываем при входе и всякий раз, как очередь отметок сдвинулась.
    val queued by remember { deps.outbox.pendingCount(deps.ownerId().orEmpty()) }.collectAsState(-1)
    // The outbox count starts at -1, so this runs when the tab opens and again each time the
    // queued count changes.
    LaunchedEffect(queued) { shiftVm.reload() }
    // Patrol availability needs both an on-duty state and an available reader.
    val onDuty = shiftVm.state is ShiftViewModel.State.OnDuty
    ShiftScreen(
        vm = shiftVm,
        canPatrol = onDuty && reader?.isAvailable == true,
        patrolBlockedReason = when {
            // The off-duty reason is checked first, so it is the one shown when both conditions
            // fail.
            !onDuty -> "Обход отмечается на смене"
            reader?.isAvailable != true -> "На телефоне нет NFC или он выключен"
            else -> null
        },
        onCheckIn = { checkingIn = it },
        спрашивалиТочку = спрашивали,
        onPatrol = { reader?.read { code -> shiftVm.markPatrol(code) } },
        onBlocked = shiftVm::show,
        onOpenProfile = goProfile,
        onOpenPresence = if (rights.mayViewDuty) ({ nav.navigate(Routes.PRESENCE) }) else null,
        faceName = deps.displayName(),
        faceFileId = appState.avatarFileId,
        media = media,
    )
    // On capture, the overlay closes first. The location question is launched in the background,
    // and the check-in is sent right away with the chosen assignment and the photo.
    checkingIn?.let { assignment ->
        ShiftCaptureScreen(
            onCaptured = { photo ->
                checkingIn = null
                scope.launch { askDutyLocation(deps) }
                shiftVm.checkIn(assignment, photo)
            },
            onCancel = { checkingIn = null },
        )
    }
}

/**
 * Access management: every change runs as a suspend helper on this route's scope, while the
 * dismiss actions run directly.
 */
@Composable
private fun AccessRoute(deps: BarkDeps, rights: MoneyRights, goProfile: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The model is built without deps and loads once per model.
    val model = remember { AccessModel() }
    LaunchedEffect(model) { model.load() }
    // mayManage comes from rights, so a user who may only invite gets the screen without
    // management powers.
    AccessScreen(
        users = model.users,
        roles = model.roles,
        isLoading = model.isLoading,
        query = model.query,
        problem = model.problem,
        issued = model.issued,
        issuedLink = model.issuedLink,
        mayManage = rights.mayManageAccess,
        revoked = model.revoked,
        busyId = model.busyId,
        onQuery = { q -> scope.launch { searchAccess(model, q) } },
        onIssue = { u -> scope.launch { issueAccess(model, u) } },
        onRevoke = { u -> scope.launch { revokeAccess(model, u) } },
        onSetRoles = { u, roles -> scope.launch { setAccessRoles(model, u, roles) } },
        onSetActive = { u, active -> scope.launch { setAccessActive(model, u, active) } },
        onCreate = { body -> scope.launch { createAccess(model, body) } },
        onDismissIssued = model::dismissIssued,
        onDismissRevoked = model::dismissRevoked,
        onOpenProfile = goProfile,
    )
}

/**
 * The payslip model is built for the signed-in employee's id taken from deps.
 */
@Composable
private fun PayslipRoute(deps: BarkDeps, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val model = remember { PayslipModel(deps, employeeId = deps.employeeId) }
    // The same load helper serves the first load and retries. Moving between periods goes through
    // a separate helper that receives the step.
    LaunchedEffect(model) { расчётЗагрузить(model) }
    PayslipScreen(
        period = model.period,
        payslip = model.payslip,
        isLoading = model.isLoading,
        isMissing = model.isMissing,
        problem = model.problem,
        isOffline = model.isOffline,
        canGoForward = model.canGoForward,
        note = model.note,
        onShift = { i -> scope.launch { расчётСменить(model, i) } },
        onBlocked = model::showNote,
        onRetry = { scope.launch { расчётЗагрузить(model) } },
        onBack = { nav.popBackStack() },
    )
}

/**
 * Asking for money, with the category picker shown in place of the form.
 */
@Composable
private fun AskMoneyRoute(deps: BarkDeps, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val model = remember { AskMoneyModel(deps) }
    var choosing by remember { mutableStateOf(false) }
    LaunchedEffect(model) { model.load() }
    // While choosing, the picker replaces the form and the return skips it. A pick sets the
    // category, closes the picker and saves the choice in the background.
    if (choosing) {
        CategoryPicker(
            categories = model.categories,
            chosen = model.chosen,
            onPick = { c ->
                model.choose(c)
                choosing = false
                scope.launch { rememberCategory(model, c) }
            },
            onBack = { choosing = false },
        )
        return
    }
    // Sending runs AskMoneyRouteAskLambda as the coroutine body. Both Done and Back just pop this
    // route.
    AskMoneyScreen(
        categories = model.categories,
        chosen = model.chosen,
        amount = model.amount,
        purpose = model.purpose,
        isSent = model.isSent,
        попрошено = model.попрошено,
        вОчереди = model.вОчереди,
        problem = model.problem,
        onAmount = { model.amount = it },
        onPurpose = { model.purpose = it },
        onChooseCategory = { choosing = true },
        onAsk = { scope.launch(block = AskMoneyRouteAskLambda(model)) },
        onDone = { nav.popBackStack() },
        onBack = { nav.popBackStack() },
    )
}

/**
 * One operation, opened by its local id.
 */
@Composable
private fun OperationRoute(deps: BarkDeps, localId: String, nav: NavHostController, media: MediaCache) {
    val scope = rememberCoroutineScope()
    val model = remember { OperationModel(deps) }
    // Keyed on localId, so a different id loads into the same remembered model.
    LaunchedEffect(localId) { model.load(localId) }
    // Complete, retry and remove each receive the same localId. Removing also gets the navigation
    // controller.
    OperationScreen(
        operation = model.operation,
        problem = model.problem,
        onComplete = { amount -> scope.launch { операцияЗавершена(model, localId, amount) } },
        onRetry = { scope.launch { операцияПовторить(model, localId) } },
        onRemove = { scope.launch { операцияСнять(model, localId, nav) } },
        onBack = { nav.popBackStack() },
        media = media,
    )
}

/**
 * Marking payouts as paid, with an optional proof photo.
 */
@Composable
private fun PayoutsRoute(nav: NavHostController, media: MediaCache) {
    val scope = rememberCoroutineScope()
    val model = remember { PayoutsModel() }
    // The flag opens the photo capture overlay over the payouts screen.
    var pickingProof by remember { mutableStateOf(false) }
    LaunchedEffect(model) { model.load() }
    // The proof counts as attached once the model holds a proof file id. The person link opens the
    // employee card route.
    PayoutsScreen(
        page = model.page,
        isLoading = model.isLoading,
        isUploading = model.isUploading,
        busyId = model.busyId,
        problem = model.problem,
        done = model.done,
        proofAttached = model.proofFileId != null,
        proofFileId = model.proofFileId,
        proofBytes = model.proofBytes,
        onPickProof = { pickingProof = true },
        onMarkPaid = { payout, method, snapshot -> scope.launch { выплатыПометить(model, payout, method, snapshot) } },
        onForgetProof = model::forgetProof,
        onDismissDone = model::clearDone,
        onDismissProblem = model::clearProblem,
        onRequisites = { payout -> scope.launch { выплатыЗапросРеквизитов(model, payout) } },
        requisites = model.requisites,
        requisitesFor = model.requisitesFor,
        onCloseRequisites = model::closeRequisites,
        onOpenPerson = { p -> nav.navigate(сотрудник(p.employee_id, p.employee_name)) },
        onBack = { nav.popBackStack() },
    )
    // Only the first captured shot is used as proof, and capture does not stamp the time on it.
    if (pickingProof) {
        PhotoCaptureScreen(
            onCaptured = { shots ->
                pickingProof = false
                shots.firstOrNull()?.let { bytes -> scope.launch { attachProofOf(model, bytes) } }
            },
            ставитВремя = false,
            onCancel = { pickingProof = false },
        )
    }
}

/**
 * The profile screen, including its avatar and account-closing flows.
 */
@Composable
private fun ProfileRoute(
    appState: AppState,
    moneyVm: MoneyHomeViewModel,
    deps: BarkDeps,
    rights: MoneyRights,
    nav: NavHostController,
    media: MediaCache,
    onInvite: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // These states are handed to the avatar and close helpers as MutableState objects, so the
    // helpers can report progress, errors and the busy flag back into the screen.
    val shareProgress = remember { mutableStateOf<Double?>(null) }
    val avatarUrl = remember { mutableStateOf(appState.avatarFileId) }
    val faceError = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val closeError = remember { mutableStateOf<Pair<String, String>?>(null) }
    val closing = remember { mutableStateOf(false) }
    var takingFace by remember { mutableStateOf(false) }
    // The version name is read once. If the package lookup throws, the value is null.
    val version = remember { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() }
    // The invite action is offered only with invite or manage rights. It pops back to MONEY and
    // then runs onInvite.
    ProfileScreen(
        displayName = deps.displayName(),
        roleText = deps.roleText(),
        usedBytes = media.usedBytes(),
        pendingCount = moneyVm.state.pendingCount,
        onSignOut = { appState.signOut() },
        onBack = { nav.popBackStack() },
        avatarFileId = appState.avatarFileId,
        userId = deps.ownerId(),
        media = media,
        onTakeFace = { takingFace = true },
        onDropFace = {
            submitting.value = true
            scope.launch { removeProfileAvatar(appState, avatarUrl, faceError, submitting) }
        },
        isSendingFace = submitting.value,
        faceFraction = shareProgress.value,
        faceProblem = faceError.value,
        onDismissFaceProblem = { faceError.value = null },
        onInvite = if (rights.mayInvite || rights.mayManageAccess) ({ nav.popBackStack(Routes.MONEY, false); onInvite() }) else null,
        onCheckNotifications = deps.push?.let { { nav.navigate(Routes.NOTIFICATION_CHECK) } },
        appVersion = version,
        onUpdateHistory = { nav.navigate(Routes.UPDATE_HISTORY) },
        onCloseAccount = {
            closing.value = true
            scope.launch { профильЗакрытьЗапись(appState, closeError, closing) }
        },
        isClosingAccount = closing.value,
        closeProblem = closeError.value,
    )
    // Capture is limited to one shot without a time stamp. submitting is set before the upload
    // launches so the screen shows it at once.
    if (takingFace) {
        PhotoCaptureScreen(
            onCaptured = { shots ->
                takingFace = false
                shots.firstOrNull()?.let { bytes ->
                    submitting.value = true
                    scope.launch { uploadProfileAvatar(bytes, shareProgress, appState, avatarUrl, faceError, submitting) }
                }
            },
            ставитВремя = false,
            maxCount = 1,
            onCancel = { takingFace = false },
        )
    }
}

/**
 * Monthly presence summary with month paging and retry.
 */
@Composable
private fun PresenceRoute(deps: BarkDeps, nav: NavHostController, goProfile: () -> Unit, media: MediaCache, appState: AppState) {
    var месяц by remember { mutableStateOf(YearMonth.now()) }
    var rows by remember { mutableStateOf<List<PresenceSummary>?>(null) }
    var problem by remember { mutableStateOf<String?>(null) }
    var попытка by remember { mutableIntStateOf(0) }
    // Keyed on month and attempt. Each run clears rows and problem first, so the screen shows
    // loading, then either rows or a message.
    LaunchedEffect(месяц, попытка) {
        rows = null
        problem = null
        // The range runs from the first to the last day of the month, as ISO yyyy-MM-dd text. For
        // a 30-day month the second date is day 30.
        runCatching { ShiftService.presenceSummary(месяц.atDay(1).toString(), месяц.atEndOfMonth().toString()) }
            .onSuccess { rows = it }
            .onFailure { problem = (it as? agency.uxcode.bark.net.BarkError)?.humanText ?: "Не получилось загрузить сводку" }
    }
    // The title is the standalone Russian month name with a capital first letter, followed by the
    // year.
    PresenceSummaryScreen(
        monthTitle = месяц.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale("ru")).replaceFirstChar(Char::uppercaseChar) + " " + месяц.year,
        rows = rows,
        problem = problem,
        onPrevMonth = { месяц = месяц.minusMonths(1) },
        onNextMonth = { месяц = месяц.plusMonths(1) },
        onRetry = { попытка++ },
        onOpenProfile = goProfile,
        onBack = { nav.popBackStack() },
        faceName = deps.displayName(),
        faceFileId = appState.avatarFileId,
        media = media,
    )
}

/**
 * Searches the chat archive, optionally within one chat, page by page.
 */
@Composable
private fun ChatArchiveRoute(chat: String?, nav: NavHostController) {
    var needle by remember { mutableStateOf("") }
    var found by remember { mutableStateOf<List<ArchiveMessageOut>>(emptyList()) }
    var total by remember { mutableIntStateOf(0) }
    var summary by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var problem by remember { mutableStateOf<String?>(null) }
    // One value bundles word, offset and attempt. Every change to it reruns the search.
    var заход by remember { mutableStateOf(ЗаходВАрхив("", 0, 0)) }
    // At offset 0 the results replace the list; otherwise the new page is appended. With 50 of 120
    // loaded, "more" asks from offset 50 and the list grows to 100.
    LaunchedEffect(заход) {
        isLoading = true
        problem = null
        // A blank word is sent as null. Each request asks for one page, at most СТРАНИЦА_АРХИВА
        // items.
        runCatching { ChatArchiveService.search(заход.слово.ifBlank { null }, chat, limit = СТРАНИЦА_АРХИВА, offset = заход.смещение) }
            .onSuccess { page ->
                found = if (заход.смещение == 0) page.items else found + page.items
                total = page.total
                summary = page.summary
            }
            .onFailure { problem = (it as? agency.uxcode.bark.net.BarkError)?.humanText ?: "Архив не открылся" }
        // Loading ends after either outcome, so a failure still clears the spinner.
        isLoading = false
    }
    // Typing resets the offset to 0 and keeps the attempt count. "More" sets the offset to the
    // number already found. Retry bumps the attempt so an unchanged search runs again.
    ChatArchiveScreen(
        chat = chat,
        needle = needle,
        onNeedleChange = { needle = it; заход = ЗаходВАрхив(it, 0, заход.попытка) },
        found = found,
        total = total,
        summary = summary,
        isLoading = isLoading,
        problem = problem,
        onMore = { заход = заход.copy(смещение = found.size) },
        onRetry = { заход = заход.copy(попытка = заход.попытка + 1) },
        onBack = { nav.popBackStack() },
    )
}

/**
 * Members of one chat, with inviting, removing, muting and leaving.
 */
@Composable
private fun ChatMembersRoute(deps: BarkDeps, chatId: String, nav: NavHostController, media: MediaCache) {
    val scope = rememberCoroutineScope()
    // The model is keyed on chatId, so another chat gets a fresh model.
    val model = remember(chatId) { ChatMembersModel(deps, chatId) }
    // Holds the notice text shown for blocked or failed actions. The screen clears it when
    // dismissed.
    val blocked = remember { mutableStateOf<String?>(null) }
    // The load runs as ChatMembersLoadLambda invoked on the effect's scope. Retry invokes a fresh
    // one on the route scope.
    LaunchedEffect(model) { ChatMembersLoadLambda(model).invoke(this) }
    ChatMembersScreen(
        members = model.members,
        countNote = model.countNote,
        isLoading = model.isLoading,
        problem = model.problem,
        notice = blocked.value,
        onDismissNotice = { blocked.value = null },
        caption = model::caption,
        mayRemove = model::mayRemove,
        inviteBlockedReason = model.inviteBlockedReason,
        isInviting = model.isInviting,
        invitable = model.invitable,
        isLoadingContacts = model.isLoadingContacts,
        chosen = model.chosen,
        inviteCaption = model.inviteCaption,
        isSaving = model.isSaving,
        asking = model.asking,
        isMuted = model.isMuted,
        onMutedChange = { muted -> scope.launch(block = ChatMembersMuteLambda(model, muted, blocked)) },
        mayLeave = model.mayLeave,
        isLeaving = model.isLeaving,
        onStartLeaving = { model.isLeaving = true },
        onCancelLeaving = { model.isLeaving = false },
        onLeave = { scope.launch(block = ChatMembersLeaveLambda(model, nav, blocked)) },
        onStartInviting = { scope.launch(block = ChatMembersStartInvitingLambda(model)) },
        onCancelInviting = model::cancelInviting,
        onToggle = model::toggle,
        onInvite = { scope.launch(block = ChatMembersInviteLambda(model, blocked)) },
        onAsk = { model.asking = it },
        onRemove = { who -> scope.launch(block = ChatMembersRemoveLambda(model, who, blocked)) },
        onBlocked = { blocked.value = it },
        onRetry = { scope.launch { ChatMembersLoadLambda(model).invoke(this) } },
        onBack = { nav.popBackStack() },
        media = media,
    )
}

/**
 * Assistant chat with typed and spoken questions.
 */
@Composable
private fun AssistantRoute(deps: BarkDeps, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val model = remember { AssistantModel(memory = deps.dao) }
    // Recordings go to the app's cache directory. Leaving the route cancels the recorder.
    val recorder = remember { VoiceRecorder(context, context.cacheDir) }
    var isRecording by remember { mutableStateOf(false) }
    DisposableEffect(recorder) { onDispose { recorder.cancel() } }
    val refusal = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(model) { model.load() }
    // onRetry is null when there is no failed question to repeat.
    AssistantScreen(
        turns = model.turns,
        queries = model.queries,
        draft = model.draft,
        isAsking = model.isAsking,
        problem = model.problem,
        onDraft = { model.draft = it },
        onAsk = { scope.launch(block = AssistantAskLambda(model)) },
        onAskExample = { text -> scope.launch(block = AssistantAskTextLambda(model, text)) },
        onDismissProblem = model::clearProblem,
        onRetry = model.lastFailed?.let { { scope.launch(block = AssistantRetryLambda(model)) } },
        onVoice = {
            if (!isRecording) {
                // start reports whether recording actually began, and that result becomes the
                // flag.
                isRecording = recorder.start()
            } else {
                isRecording = false
                // When stop yields no recording, nothing is sent for recognition.
                recorder.stop()?.let { recorded -> scope.launch(block = AssistantHearLambda(model, recorded, refusal)) }
            }
        },
        isRecording = isRecording,
        isHearing = model.isHearing,
        onClear = { scope.launch(block = AssistantClearTurnsLambda(model)) },
        onBack = { nav.popBackStack() },
    )
}

/**
 * One dialog, with sending, resuming and approving or discarding messages.
 */
@Composable
private fun AvitoDialogRoute(dialogId: String, rights: MoneyRights, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val state = remember { mutableStateOf<AvitoDialogState?>(null) }
    // The unsent reply is saveable, so it survives configuration changes.
    var черновик by rememberSaveable { mutableStateOf("") }
    LaunchedEffect(dialogId) { AvitoDialogRouteLambda(dialogId, state).invoke(this) }
    // An empty default state is drawn until the first load fills the holder.
    val s = state.value ?: AvitoDialogState()
    // Ответ сервиса — примечание для человека; после действия диалог перечитывается.
    fun сделать(действие: suspend () -> String) {
        // Each action runs on the route scope.
        scope.launch {
            // A failure becomes the error's human text, or «Не получилось» for other exceptions.
            val примечание = runCatching { действие() }.getOrElse { (it as? agency.uxcode.bark.net.BarkError)?.humanText ?: "Не получилось" }
            // The dialog is re-read before the note is attached, so the note sits on the refreshed
            // state. It is not kept when the state is still null.
            перечитать(dialogId, state)
            state.value = state.value?.copy(сказать = примечание)
        }
    }
    // Whether the user may act comes from rights, replacing the loaded value. Send clears the
    // draft before the write runs, using the captured text.
    AvitoDialogScreen(
        state = s.copy(mayOperate = rights.mayAvitoWrite),
        черновик = черновик,
        onЧерновик = { черновик = it },
        onSend = { val text = черновик; черновик = ""; сделать(AvitoWriteLambda(dialogId, text)) },
        onResume = { сделать(AvitoResumeLambda(dialogId)) },
        onApprove = { m -> сделать(AvitoApproveLambda(m)) },
        onDiscard = { m -> сделать(AvitoDiscardLambda(m)) },
        onRetry = { scope.launch { перечитать(dialogId, state) } },
        onBack = { nav.popBackStack() },
        onBlocked = { reason -> state.value = state.value?.copy(сказать = reason) },
    )
}

/** Две нижние полосы: найденное обновление и «что нового» после него. */
@Composable
private fun ПолосыОбновления(deps: BarkDeps, nav: NavHostController, modifier: Modifier) {
    // The two bars are stacked, with the found update above the "what's new" bar.
    Column(modifier) {
        // Both bars are capped by the same limit from третьОкна().
        ПолосаОбновления(обновление = deps.обновление, onWhatsNew = { nav.navigate(Routes.UPDATE_NOTES) }, потолок = третьОкна())
        ПолосаОбновлено(
            записи = deps.чтоНового.рассказать,
            onShown = deps.чтоНового::показано,
            onAll = { nav.navigate(Routes.UPDATE_HISTORY) },
            onDismiss = deps.чтоНового::понятно,
            потолок = третьОкна(),
        )
    }
}

/** Маршрут карточки сотрудника: id в пути, известное имя — для шапки до загрузки. */
private fun сотрудник(employeeId: String, name: String?): String =
    "${Routes.EMPLOYEE}/$employeeId?name=${android.net.Uri.encode(name.orEmpty())}"

/** Сколько сообщений архива приходит за раз. */
private const val СТРАНИЦА_АРХИВА = 50
