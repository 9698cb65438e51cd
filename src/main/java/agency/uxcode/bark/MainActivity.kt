/*
 * Wires the application's shared services into one dependency bundle and three view models, then
 * hosts the Compose root screen. onCreate pulls services from the BarkApp application object and
 * builds a factory for AppState, MoneyHomeViewModel and ShiftViewModel. Their user-specific inputs
 * are lambdas that read the signed-in user when called. Launch and repeat intents go through
 * handleIntent, which either hands shared files to `поделились` or records a call, chat or invite
 * code in PendingOpen for the UI to pick up. onResume and onPause keep AppForeground.isVisible in
 * step with the screen and tell the call center.
 */
package agency.uxcode.bark

import agency.uxcode.bark.app.AppForeground
import agency.uxcode.bark.app.AppState
import agency.uxcode.bark.app.BarkDeps
import agency.uxcode.bark.app.DatabaseHintMemory
import agency.uxcode.bark.app.MoneyHomeViewModel
import agency.uxcode.bark.app.MoneyRights
import agency.uxcode.bark.app.PendingOpen
import agency.uxcode.bark.app.PushKit
import agency.uxcode.bark.app.ShiftViewModel
import agency.uxcode.bark.chat.ChatDrafts
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.shift.ShiftLocation
import agency.uxcode.bark.share.ShareActivity
import agency.uxcode.bark.share.СвоиПапки
import agency.uxcode.bark.share.ЧужиеФайлыСистемы
import agency.uxcode.bark.ui.BarkTheme
import agency.uxcode.bark.ui.RootScreen
import agency.uxcode.bark.ui.ds.ProvideBarkHints

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Only on a fresh start: after recreation savedInstanceState is non-null, so the launch
        // intent is not replayed and a call, chat or share is not handled twice.
        if (savedInstanceState == null) handleIntent(intent)
        val app = applicationContext as BarkApp
        // Falls back to "0.0.0" when the package reports no versionName.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: "0.0.0"
        val money = BarkDatabase.get(app).money()
        val outbox = app.outbox
        val moneyRepo = app.money
        val attachmentsDir = app.attachmentsDir
        val chatDrafts = ChatDrafts(app.attachmentsDir)
        val notifications = app.notifications
        val chatHub = app.chats
        val callCenter = app.calls
        val updateChecker = app.обновление
        val whatsNew = app.чтоНового
        val sharedFiles = app.поделились
        val push = PushKit(app.push, app.notificationAccess) { app.newNotificationCheck() }
        // User-dependent entries are lambdas, not values, so each read sees whoever is signed in
        // at that moment; after sign-out ownerId yields null.
        val deps = BarkDeps(
            dao = money,
            outbox = outbox,
            repository = moneyRepo,
            attachmentsDir = attachmentsDir,
            drafts = chatDrafts,
            ownerId = { app.auth.currentUser?.id },
            employeeId = { app.auth.currentUser?.employee_id },
            displayName = { app.auth.currentUser?.display_name ?: "сотрудник" },
            roleText = { app.auth.currentUser?.roleText ?: "Роль не назначена" },
            avatarFileId = { app.auth.currentUser?.avatar_file_id },
            notifications = notifications,
            chats = chatHub,
            calls = callCenter,
            push = push,
            rights = {
                MoneyRights.of(
                    app.auth.currentUser?.permissions,
                    app.auth.currentUser?.bot_chats,
                )
            },
            обновление = updateChecker,
            чтоНового = whatsNew,
            поделились = sharedFiles,
        )

        // The factory matches the requested class exactly and throws IllegalStateException for any
        // other class. The unchecked casts hold because each branch builds exactly the class it
        // matched.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
                modelClass == AppState::class.java -> AppState(app.auth, versionName).also {
                    // On sign-out, push registration, shown notifications, pending opens, chat,
                    // call and `поделились` state are all cleared, so none of it carries over to
                    // the next user.
                    it.onSigningOut = {
                        app.push.forget()
                        app.notifier.clear()
                        PendingOpen.clear()
                        app.notifications.stop()
                        app.chats.stop()
                        app.calls.clear()
                        app.поделились.вышел()
                    }
                } as T
                // rights is recomputed on each call from the current user's permissions and
                // bot_chats.
                modelClass == MoneyHomeViewModel::class.java ->
                    MoneyHomeViewModel(
                        repository = moneyRepo,
                        dao = money,
                        outbox = outbox,
                        attachmentsDir = app.attachmentsDir,
                        ownerId = { app.auth.currentUser?.id },
                        isOnline = { app.network.isConnected },
                        rights = {
                            MoneyRights.of(
                                app.auth.currentUser?.permissions,
                                app.auth.currentUser?.bot_chats,
                            )
                        },
                    ) as T
                modelClass == ShiftViewModel::class.java ->
                    ShiftViewModel(
                        dao = money,
                        outbox = outbox,
                        location = ShiftLocation(app),
                        cacheDir = app.attachmentsDir,
                        ownerId = { app.auth.currentUser?.id },
                        employeeId = { app.auth.currentUser?.employee_id },
                    ) as T
                else -> throw IllegalStateException("неизвестная вью-модель: ${modelClass.simpleName}")
            }
        }
        // The provider is scoped to this activity, so get returns the kept instances across
        // configuration changes, and the factory runs only when no instance exists yet.
        val provider = ViewModelProvider(this, factory)
        val appState = provider.get(AppState::class.java)
        val moneyVm = provider.get(MoneyHomeViewModel::class.java)
        val shiftVm = provider.get(ShiftViewModel::class.java)
        appState.start()

        // trim drops the edge space when a field is empty, e.g. an empty MODEL gives "Maker"
        // rather than "Maker ".
        val device = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        setContent {
            BarkTheme {
                ProvideBarkHints(memory = DatabaseHintMemory(money)) {
                    RootScreen(appState, moneyVm, shiftVm, deps, device)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent return this one instead of the
        // launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Share intents are handled here and return early, so they never reach call, chat or
        // invite parsing; the owner is null when nobody is signed in.
        if (intent?.action == "agency.uxcode.bark.ПОДЕЛИЛИСЬ") {
            (applicationContext as BarkApp).поделились.принятьВФоне(
                файлы = ЧужиеФайлыСистемы(contentResolver, СвоиПапки.из(this)),
                адреса = ShareActivity.адреса(intent),
                тип = intent.getStringExtra("agency.uxcode.bark.ТИП"),
                хозяин = (applicationContext as BarkApp).auth.currentUser?.id,
            )
            return
        }
        // Звонок открывается раньше чата.
        val callId = intent?.getStringExtra("bark.open_call")?.takeIf { it.isNotBlank() }
        val chatId = intent?.getStringExtra("bark.open_chat")?.takeIf { it.isNotBlank() }
        // Blank extras count as absent; when both ids are present, only the call is opened.
        if (callId != null) PendingOpen.openCall(callId) else chatId?.let(PendingOpen::openChat)
        // Checked independently of the extras, so one intent can set both a pending chat and an
        // invite code.
        extractInviteCode(intent?.data)?.let { PendingOpen.inviteCode = it }
    }

    private fun extractInviteCode(data: Uri?): String? {
        data ?: return null
        val isAppLink = data.scheme == "bark" && data.host == "i"
        val isWebLink = data.scheme == "https" && data.host == "links.example" &&
            data.path.orEmpty().startsWith("/i")
        if (!isAppLink && !isWebLink) return null
        // The "c" query parameter wins over the path. runCatching turns an exception from
        // getQueryParameter, such as the one thrown for opaque URIs, into null.
        val fromQuery = runCatching { data.getQueryParameter("c") }.getOrNull()
        // Path fallback: ".../i/AB12" gives segments ["i", "AB12"] and so "AB12", while a bare
        // ".../i" yields "i", which is rejected.
        val fromPath = data.pathSegments?.lastOrNull()?.takeIf { it != "i" }
        // A blank result returns null, so PendingOpen.inviteCode keeps its previous value.
        return (fromQuery ?: fromPath)?.trim()?.takeIf { it.isNotBlank() }
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before the calls below, so they run with the activity already marked
        // visible.
        AppForeground.isVisible = true
        (applicationContext as BarkApp).notifier.clear()
        (applicationContext as BarkApp).calls.onVisibilityChanged()
        (applicationContext as BarkApp).push.wake()
        // Runs on every resume, and lifecycleScope cancels the update check if the activity is
        // destroyed.
        lifecycleScope.launch { (applicationContext as BarkApp).обновление.проверить() }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume, so the call center is told the screen has left the foreground.
        AppForeground.isVisible = false
        (applicationContext as BarkApp).calls.onVisibilityChanged()
    }
}
