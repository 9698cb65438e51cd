/*
 * UI tests of the money desk for the owner and the accountant, each signing in against one stub
 * shared by the class. Some tests seed records straight into the stub's state before signing in,
 * so that the app fetches them. Each test then polls the stub through until, with reads locked by
 * stubbed, until the expected status shows.
 */
package agency.uxcode.bark.money

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.CashRequestRec
import agency.uxcode.bark.stub.PayoutFactRec
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.StubState
import agency.uxcode.bark.stub.nowIso
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Money-desk jobs of the owner (GROM-7K3M) and the accountant (BELO-4QPX) through MainActivity and the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class DeskMoneyJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /**
     * Seeing the chat tab's label is taken as the sign that sign-in has finished.
     */
    private fun enter(code: String) {
        online()
        fingers.signIn(code)
        fingers.see("Чаты")
    }

    private fun until(what: () -> Boolean) = fingers.until("the stub's state", what)

    private fun <T> stubbed(block: StubState.() -> T): T = synchronized(stub.state) { stub.state.block() }

    @Test
    fun deskListsPeopleAndCounters() {
        enter("GROM-7K3M")
        fingers.see("Подотчёт")
        fingers.see("Петров Иван Николаевич")
        fingers.see("Очередь приёмки")
        fingers.see("Переводы")
    }

    @Test
    fun incomingRequestIsIssued() {
        // A request from the second guard for 60 000 kopecks, which is 600 ₽, is added before
        // sign-in so that the accountant's desk shows it.
        val r = stubbed { CashRequestRec(newId("rq"), "e-guard2", "cat-food", 60000, "вода", null, null, nowIso()).also { requests += it } }
        enter("BELO-4QPX")
        fingers.tap("У вас просят денег")
        fingers.tap("Выдать")
        // r is the stub's own record, so its status is read under the lock while it changes.
        until { stubbed { r.status == "issued" } }
    }

    @Test
    fun acceptanceQueueAcceptsAndRejects() {
        enter("BELO-4QPX")
        fingers.tap("Очередь приёмки")
        fingers.tap("Принять")
        // One Принять tap must leave two accepted claims in the stub.
        until { stubbed { claims.count { it.status == "accepted" } } == 2 }
        fingers.tap("Отклонить")
        fingers.type("нужен чек")
        // After the reason is typed, two clickable nodes read Отклонить, and the last one is
        // pressed to confirm with the reason.
        compose.onAllNodes(hasText("Отклонить") and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        until { stubbed { claims.any { it.status == "rejected" && it.reject_reason == "нужен чек" } } }
    }

    @Test
    fun payoutIsMarkedPaid() {
        enter("BELO-4QPX")
        fingers.tap("Переводы")
        fingers.tap("Отметить перевод")
        fingers.tap("Выплачено")
        until { stubbed { payoutFacts.isNotEmpty() } }
    }

    @Test
    fun aPayoutPaidMeanwhileSaysItWasNotMarked() {
        enter("BELO-4QPX")
        fingers.tap("Переводы")
        fingers.tap("Отметить перевод")
        // After the mark screen opens, the stub gets a payout fact for every payroll line at its
        // full total payout, as if it had been paid elsewhere in the meantime.
        val meanwhile = stubbed {
            seed.payroll.flatMap { it.lines }.map { PayoutFactRec(newId("pf"), it.id, it.employee_id, it.total_payout, null, null, null) }
                .also { payoutFacts += it }
        }
        try {
            fingers.tap("Выплачено")
            fingers.see("К выплате осталось", substring = true)
        } finally {
            // The facts are removed even when the test fails, because the stub outlives this test
            // and later tests in the class would otherwise see the payroll as paid.
            stubbed { payoutFacts.removeAll(meanwhile) }
        }
    }

    @Test
    fun employeeCardOpensFromTheDesk() {
        enter("GROM-7K3M")
        fingers.tap("Петров Иван Николаевич")
        fingers.see("ТЦ «Орион»")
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
