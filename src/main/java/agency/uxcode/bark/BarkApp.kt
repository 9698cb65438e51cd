/*
 * Builds the app's services when the process starts and exposes them as properties that other code
 * reads afterwards. The steps run in a set order. The launch is recorded for the whats-new story
 * before the database is opened. The database DAOs then feed money, outbox, chats, push and
 * notification access, and one shared IO background scope backs the gateway, hubs, calls and push
 * registration. Callbacks then link the pieces: arriving events, chat messages and incoming calls
 * become system notifications only while the app is not visible, and regaining the network kicks
 * the outbox and wakes the hubs. Finally ApiClient is handed lambdas that read AuthStore.
 */
package agency.uxcode.bark

import agency.uxcode.bark.app.AppForeground
import agency.uxcode.bark.app.ChatHub
import agency.uxcode.bark.app.DaoMetaMemory
import agency.uxcode.bark.app.NotificationAccess
import agency.uxcode.bark.app.NotificationCheck
import agency.uxcode.bark.app.NotificationsHub
import agency.uxcode.bark.app.PushRegistrar
import agency.uxcode.bark.app.SystemNotifier
import agency.uxcode.bark.app.Обновление
import agency.uxcode.bark.app.ПамятьНастроек
import agency.uxcode.bark.app.РассказОбОбновлении
import agency.uxcode.bark.app.ЧтоНового
import agency.uxcode.bark.calls.AndroidCallSounds
import agency.uxcode.bark.calls.CallCenter
import agency.uxcode.bark.calls.LiveKitMedia
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.money.MoneyRepository
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.net.AuthStore
import agency.uxcode.bark.net.BarkGateway
import agency.uxcode.bark.net.EncryptedTokenVault
import agency.uxcode.bark.net.NetworkMonitor
import agency.uxcode.bark.net.OkHttpGatewaySocketFactory
import agency.uxcode.bark.outbox.OutboxPerformer
import agency.uxcode.bark.outbox.OutboxService
import agency.uxcode.bark.push.FirebaseTokenSource
import agency.uxcode.bark.push.PushArrivals
import agency.uxcode.bark.share.Поделились
import agency.uxcode.bark.share.СвоиАдреса

import android.app.Application
import android.os.Build

import androidx.core.content.pm.PackageInfoCompat

import com.google.firebase.FirebaseApp

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Composition root: builds the app's object graph in [onCreate].
 */
class BarkApp : Application() {

    /**
     * These lateinit properties are only assigned in onCreate, so reading one before onCreate has
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var auth: AuthStore
        private set
    lateinit var money: MoneyRepository
        private set
    lateinit var outbox: OutboxService
        private set
    internal lateinit var network: NetworkMonitor
        private set
    lateinit var notifications: NotificationsHub
        private set
    lateinit var chats: ChatHub
        private set
    /**
     * Unlike its neighbours, calls has no private setter, so code outside this class can reassign
     * it.
     */
    lateinit var calls: CallCenter
    lateinit var notifier: SystemNotifier
        private set
    lateinit var push: PushRegistrar
        private set
    lateinit var pushArrivals: PushArrivals
        private set
    lateinit var notificationAccess: NotificationAccess
        private set

    /**
     * Проверка «пуши не приходят», которую можно запустить в любой момент
     * после старта приложения.
     */
    fun newNotificationCheck(): NotificationCheck =
        NotificationCheck(
            push,
            readiness = notifier::readiness,
            deniedForever = { notificationAccess.isDeniedForever() },
            arrivals = pushArrivals,
            shownInShade = notifier::probeShownSince,
            // По производителю: у некоторых вендоров система усыпляет приложение.
            vendorSleeps = {
                NotificationAccess.vendorSleeps(
                    Build.MANUFACTURER ?: "",
                )
            },
        )

    lateinit var обновление: Обновление
        private set
    lateinit var чтоНового: РассказОбОбновлении
        private set
    internal lateinit var поделились: Поделились
        private set

    // Attachments for not-yet-delivered messages. Kept under filesDir, since
    // files under cacheDir may be deleted by the OS.
    val attachmentsDir: File by lazy {
        // Lazy, so the directory creation and cache migration run once, on first access; in this
        // class that first access is when onCreate builds the OutboxPerformer.
        File(filesDir, "BarkOutbox").also { dir ->
            dir.mkdirs()
            забратьИзКэша(dir)
        }
    }

    /**
     * Moves attachments left in cacheDir/BarkOutbox into [куда] (files that
     * already exist there are skipped), then deletes the old directory.
     */
    internal fun забратьИзКэша(куда: File) {
        // Same directory name as the new location, but under cacheDir.
        val legacy = File(cacheDir, "BarkOutbox")
        // Nothing to migrate when the old directory is absent or is a plain file.
        if (!legacy.isDirectory) return
        // listFiles returns null on an I/O error, and then nothing is moved.
        legacy.listFiles()?.forEach { file ->
            val target = File(куда, file.name)
            // An existing target wins, so a file already in filesDir is never overwritten. A
            // skipped file, or one whose renameTo returns false, is removed with the old directory
            // on the next line.
            if (!target.exists()) runCatching { file.renameTo(target) }
        }
        // Errors during deletion are swallowed so that startup continues.
        runCatching { legacy.deleteRecursively() }
    }

    /**
     * Builds the graph in order: later steps capture properties assigned by earlier ones. Lambdas
     * such as auth.accessToken() read the property only when they are invoked.
     */
    override fun onCreate() {
        super.onCreate()
        // Журнал диагностики и перехват крашей.
        DiagLog.start(this)
        // Crash capture is installed before any of the setup below runs.
        DiagLog.catchCrashes()

        // «Что нового»: записи лежат в raw/whats_new.
        val whatsNew = РассказОбОбновлении(
            память = ПамятьНастроек(
                getSharedPreferences("bark.whats-new", MODE_PRIVATE),
            ),
            записи = ЧтоНового.записи(
                runCatching {
                    // A missing or unreadable resource becomes an empty string instead of failing
                    // startup.
                    resources.openRawResource(agency.uxcode.bark.R.raw.whats_new)
                        .bufferedReader().use { it.readText() }
                }.getOrDefault(""),
            ),
            установлена = runCatching {
                // A failed lookup or a null versionName both give null here.
                packageManager.getPackageInfo(packageName, 0).versionName
            }.getOrNull(),
            // Пользователь уже был в приложении, если есть БД
            // или файл настроек сессии.
            былиСледы = {
                getDatabasePath("bark.db").exists() ||
                    File(applicationInfo.dataDir, "shared_prefs")
                        .listFiles()
                        ?.any { it.name.startsWith("bark.session") } == true
            },
        )
        // Keep this before the database is opened below: былиСледы counts an existing bark.db
        // as a sign of an earlier session.
        whatsNew.отметитьЗапуск()
        // Assigned only after the launch is recorded, so readers of чтоНового see the updated
        // state.
        чтоНового = whatsNew

        // The token store is created before the gateway, ApiClient and hub lambdas that read it.
        auth = AuthStore(EncryptedTokenVault(this))

        // Opening the database here is what makes bark.db exist for later runs of былиСледы.
        val db = BarkDatabase.get(this)
        val moneyDao = db.money()
        val chatsDao = db.chats()
        money = MoneyRepository(moneyDao)
        network = NetworkMonitor(this)

        // Passing attachmentsDir triggers its lazy creation and the cache migration at this point.
        val performer = OutboxPerformer(moneyDao, attachmentsDir, chatsDao)
        // The outbox gets its own supervisor scope, separate from backgroundScope. isOnline
        // re-reads the network state on every call.
        outbox = OutboxService(
            dao = moneyDao,
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            settle = performer::perform,
            isOnline = { network.isConnected },
        )

        // SupervisorJob keeps a failing child coroutine from cancelling the gateway, hubs, calls
        // and push work that share this scope.
        val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // The token lambda runs on each use, so a renewed token is picked up without rebuilding
        // the gateway.
        val gateway = BarkGateway(
            scope = backgroundScope,
            socketFactory = OkHttpGatewaySocketFactory(),
            accessToken = { auth.accessToken() },
        )
        // The notifications hub and chats share this one gateway instance.
        notifications = NotificationsHub(backgroundScope, gateway)
        chats = ChatHub(
            scope = backgroundScope, gateway = gateway, dao = chatsDao,
            memory = moneyDao,
            ownerId = { auth.currentUser?.id },
        )
        calls = CallCenter(
            media = LiveKitMedia(this, backgroundScope),
            scope = backgroundScope,
            sounds = AndroidCallSounds(this),
            myUserId = { auth.currentUser?.id },
            appVisible = { AppForeground.isVisible },
        )

        // Входящий звонок показываем системным уведомлением, только когда
        // приложение не на экране; по окончании звонка уведомление снимаем.
        notifier = SystemNotifier(this)
        // Visibility is checked when each call arrives, not when the callback is registered.
        calls.onIncomingShown = { if (!AppForeground.isVisible) notifier.showCall(it.id) }
        calls.onIncomingEnded = { notifier.cancelCall(it) }

        // Falls back to "0.0.0" when the lookup fails or versionName is null.
        val pushVersion = runCatching {
            packageManager.getPackageInfo(packageName, 0).versionName
        }.getOrNull() ?: "0.0.0"
        // Пришедший пуш будит центр звонков.
        pushArrivals = PushArrivals {
            // Every push arrival wakes the call centre, whatever the push carried.
            calls.wake()
        }

        // pushConfigured is true once at least one FirebaseApp has been initialised for this
        // context.
        notificationAccess = NotificationAccess(
            memory = DaoMetaMemory(moneyDao),
            readiness = notifier::readiness,
            pushConfigured = {
                FirebaseApp.getApps(this).isNotEmpty()
            },
        )

        // Push registration shares its stored metadata with notification access through the same
        // moneyDao.
        push = PushRegistrar(
            memory = DaoMetaMemory(moneyDao),
            appVersion = pushVersion,
            deviceName = (Build.MANUFACTURER + " " + Build.MODEL)
                .trim().ifBlank { "телефон" },
            source = FirebaseTokenSource(this),
            ownerId = { auth.currentUser?.id },
            mayNotify = { notifier.isAllowed() },
            scope = backgroundScope,
        )

        // Автообновление: скачанное кладём в filesDir/Обновления.
        val updateDir = File(filesDir, "Обновления")
        // The long version code is narrowed to Int; 0 is used if the package lookup fails.
        val buildVersionCode = runCatching {
            PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
        }.getOrNull() ?: 0
        обновление = Обновление(
            каталог = updateDir,
            нашКод = buildVersionCode,
            безлимитнаяСеть = { Обновление.безлимитная(this) },
            // Системное свойство `bark.update.manifest` подменяет адрес (стенд, тесты).
            адресМанифеста = System.getProperty("bark.update.manifest") ?: Обновление.АДРЕС_МАНИФЕСТА,
        )

        // Файлы, которыми поделились, хранятся в filesDir/Поделились.
        поделились = Поделились(
            папка = File(filesDir, "Поделились"),
            область = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            свои = СвоиАдреса.из(this),
        )

        // Событие, пришедшее, пока приложение не на экране, показываем
        // системным уведомлением.
        notifications.setOnArrived { пришло ->
            if (!AppForeground.isVisible) {
                // An event with an empty title shows its type_title instead. For example, title ""
                // with type_title "Payment" displays "Payment".
                notifier.showEvent(
                    seq = пришло.seq,
                    title = пришло.title.ifEmpty { пришло.type_title },
                    text = пришло.body,
                )
            }
        }
        // Same rule as events: chat messages reach the shade only while the app is off screen.
        chats.onIncoming = { чат, название, превью ->
            if (!AppForeground.isVisible) {
                notifier.showChat(чат, название, превью)
            }
        }

        // The outbox is kicked only when a user is signed in; the hubs are woken either way.
        network.onBecameOnline {
            auth.currentUser?.id?.let { outbox.kick(it) }
            notifications.wakeUp()
            chats.wakeUp()
        }

        // Access revoked: let the notifications hub know.
        auth.setOnAccessLost { notifications.noteAccessLost() }

        // The monitor is started only after its online callback above is registered.
        network.start()

        // ApiClient gets its token and session-refresh callbacks from here.
        ApiClient.setAccessTokenProvider { auth.accessToken() }
        // The session handed over by ApiClient is passed straight to auth.renew.
        ApiClient.setRefreshSession { session -> auth.renew(session) }
    }
}
