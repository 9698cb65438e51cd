package agency.uxcode.bark.money

import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.CashRequestRec
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.StubState
import agency.uxcode.bark.stub.nowIso
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Money-desk jobs of the owner (GROM-7K3M) and the accountant (BELO-4QPX) through MainActivity and the stub. */
@RunWith(RobolectricTestRunner::class)
class DeskMoneyJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun <T> stubbed(block: StubState.() -> T): T = synchronized(stub.state) { stub.state.block() }

    @Test
    fun deskListsPeopleAndCounters() {
        compose.enter("GROM-7K3M")
        compose.node(hasText("Подотчёт"))
        compose.node(hasText("Петров Иван Николаевич"))
        compose.node(hasText("Очередь приёмки"))
        compose.node(hasText("Переводы"))
    }

    @Test
    fun incomingRequestIsIssued() {
        val r = stubbed { CashRequestRec(newId("rq"), "e-guard2", "cat-food", 60000, "вода", null, null, nowIso()).also { requests += it } }
        compose.enter("BELO-4QPX")
        compose.tap("У вас просят денег")
        compose.tap("Выдать")
        compose.until { stubbed { r.status == "issued" } }
    }

    @Test
    fun acceptanceQueueAcceptsAndRejects() {
        compose.enter("BELO-4QPX")
        compose.tap("Очередь приёмки")
        compose.tap("Принять")
        compose.until { stubbed { claims.count { it.status == "accepted" } } == 2 }
        compose.tap("Отклонить")
        compose.type("нужен чек")
        compose.tap("Отклонить", last = true)
        compose.until { stubbed { claims.any { it.status == "rejected" && it.reject_reason == "нужен чек" } } }
    }

    @Test
    fun payoutIsMarkedPaid() {
        compose.enter("BELO-4QPX")
        compose.tap("Переводы")
        compose.tap("Отметить перевод")
        compose.tap("Выплачено")
        compose.until { stubbed { payoutFacts.isNotEmpty() } }
    }

    @Test
    fun employeeCardOpensFromTheDesk() {
        compose.enter("GROM-7K3M")
        compose.tap("Петров Иван Николаевич")
        compose.node(hasText("ТЦ «Орион»"))
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            stub = StubServer.start(0)
            ApiClient.baseUrl = stub.url
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
