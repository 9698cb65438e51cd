/*
 * Robolectric navigation tests run against one StubServer shared by the whole class. Each test
 * signs in with a code, then taps through menu items, checking text on each screen reached. The
 * route helper opens a screen, checks it, and goes back so that the next tap starts from the same
 * place. Changes a test makes to the server state persist for the other test, because the server
 * lives for the whole class: the added cash request and the removed assistant bot.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.chat.forgetDatabase
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.CashRequestRec
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.nowIso
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Every route of [Routes] is joined to its screen: a signed-in person reaches each and sees what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class RoutesTest {
    /**
     * Holds the compose rule that the tap, see and sign-in helpers work through.
     */
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /** Taps [text], sees [shown] on the screen it leads to, and, unless [stay], goes back. */
    private fun route(text: String, shown: String, stay: Boolean = false, part: Boolean = false) {
        fingers.tap(text, part)
        fingers.see(shown, substring = true)
        if (!stay) {
            // Back is sent through the activity's back dispatcher on the UI thread, so the
            // screens' own back handlers run; settle comes before the next tap.
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            fingers.settle()
        }
    }

    @Test
    fun guardReachesMoneyProfileAndUpdateRoutes() {
        fingers.signIn("PETR-9WZD")
        fingers.see("За вами числится")
        route("Что нового", "Что нового в 1.1")
        route("Попросить денег", "Столько, сколько нужно на руки")
        route("Расчётный лист", "Удержания")
        route("Передать сменщику", "Можно передать")
        route("Журналы приёма смен", "Вы отчитались")
        // Stays on the notifications screen, since the notification check is reached from there; a
        // manual back press follows that route.
        route("Уведомления, непрочитанных 1", "Смена на завтра: КПП-1, 08:00", stay = true)
        route("Проверить уведомления", "1. Телефон разрешил уведомления")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Stays in the profile so update history opens from it; the final back press leaves the
        // profile.
        route("Профиль и выход", "Закрыть учётную запись", stay = true)
        route("История обновлений", "Список изменений появится со следующего обновления.")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    }

    @Test
    fun ownerReachesDeskChatAndDutyRoutes() {
        // Adds a pending cash request to the server state before sign-in, so it is there when the
        // screens load; it is changed under the state's monitor, as is the later bot removal.
        synchronized(stub.state) { stub.state.requests += CashRequestRec(stub.state.newId("rq"), "e-guard2", "cat-food", 60000, "вода", null, null, nowIso()) }
        fingers.signIn("GROM-7K3M")
        route("Очередь приёмки", "Вода на пост")
        route("Переводы", "Осталось перевести")
        route("Петров Иван Николаевич", "Последние смены")
        route("У вас просят денег", "Выдать")
        // Only switches to the chats tab, so there is no screen text to check and route is not
        // used.
        fingers.tap("Чаты")
        route("Написать", "Кому написать", stay = true)
        route("Группа", "Новая группа")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // The count depends on the chat archive the stub server is seeded with.
        route("Архив переписки", "Найдено сообщений: 4")
        route("Охрана — общий", "Зарплата за прошлый месяц — в пятницу. Проверьте реквизиты в профиле.", stay = true)
        route("Участники", "Петров Иван Николаевич")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Stays in the bot chat; the next route taps its title with part set and then needs its
        // own back press.
        route("Авито", "Авито · Сергей", stay = true)
        route("Авито · Сергей", "Что выяснено", part = true)
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Without an assistant bot on the server the assistant's own screen opens instead of its chat.
        synchronized(stub.state) { stub.state.people.removeAll { it.bot_code == "assistant" } }
        route("Помощник", "О чём можно спросить")
        fingers.tap("Смена")
        route("Присутствие на постах", "Присутствие")
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            // The local database is cleared before the server starts, so no data from earlier runs
            // reaches the screens.
            forgetDatabase()
            stub = StubServer.start(0)
            // The client and the update check both read from the server for every test that
            // follows.
            ApiClient.baseUrl = stub.url
            System.setProperty("bark.update.manifest", stub.updateManifestUrl)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
