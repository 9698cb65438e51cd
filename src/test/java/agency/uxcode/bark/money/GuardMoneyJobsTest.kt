/*
 * UI tests of a guard's money screens against a stub shared by the class. Tests seed or change the
 * stub's state under its lock, sign in, and move through the screens with press, which first
 * clears a first-use hint. They then poll the stub with until. Gallery pickers are answered
 * through Robolectric's shadow activity. Native graphics mode lets the QR bitmap hold real pixels,
 * and a failing test prints every text and content description on screen.
 */
package agency.uxcode.bark.money

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.StubState
import agency.uxcode.bark.stub.TransferRec
import agency.uxcode.bark.stub.nowIso
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Money jobs of a guard (PETR-9WZD) through MainActivity and the stub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class GuardMoneyJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule
    /**
     * On failure this prints the screen's texts one per line, with content descriptions in
     * brackets.
     */
    @get:Rule val dump = object : TestWatcher() {
        override fun failed(e: Throwable, description: Description) = println("=== screen ===\n" + texts().joinToString("\n"))
    }

    /**
     * Matches every node of the unmerged tree and collects both its text values and its content
     * descriptions.
     */
    private fun texts() = compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
    }

    private fun <T> stubbed(block: StubState.() -> T): T = synchronized(stub.state) { stub.state.block() }

    /** Waits up to 30 s for [what] to hold in the stub while the app runs. */
    private fun until(what: StubState.() -> Boolean) = fingers.until("the stub's state") { stubbed(what) }

    /** Taps [text]; a first-use hint standing over the screen is closed first, as a person would. */
    private fun press(text: String) {
        fingers.see(text)
        // Понятно is tapped only when such a hint is on screen.
        if (compose.onAllNodes(hasText("Понятно"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) fingers.tap("Понятно")
        fingers.tap(text)
    }

    private fun enter() {
        online()
        fingers.signIn("PETR-9WZD")
        fingers.see("За вами числится")
    }

    /** Hands [file] back to the gallery picker the screen has just opened. */
    private fun pick(file: File) {
        val activity = shadowOf(compose.activity)
        // Here only the intent's data carries the file, and no clip is set.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        fingers.settle()
    }

    private fun myClaims() = stubbed { claims.filter { it.employee_id == "e-guard1" } }

    @Test
    fun moneyHomeShowsBalanceAndOperations() {
        enter()
        // The expected on-hand figure is the stub's not_reported balance for the guard in kopecks,
        // formatted with its sign as the app formats it.
        val onHand = stubbed { balance(people.first { it.employee_id == "e-guard1" })["not_reported"].toString().toLong() }
        fingers.see(MoneyFormat.moneyWithSign(onHand))
        fingers.see("Журналы приёма смен")
        fingers.see("Бензин для объезда")
    }

    @Test
    fun receiptQrFromGalleryBecomesASubmittedClaim() {
        // The fiscal string holds s=350.00, so the app should read 35 000 kopecks from the QR.
        val qr = QRCodeWriter().encode("t=20261215T1432&s=350.00&fn=9960440300000001&i=12345&fp=3456789012&n=1", BarcodeFormat.QR_CODE, 400, 400)
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        // Set QR modules are painted opaque black and the rest -1, which as ARGB is opaque white.
        for (x in 0 until 400) for (y in 0 until 400) bitmap.setPixel(x, y, if (qr[x, y]) 0xFF000000.toInt() else -1)
        val file = File(compose.activity.cacheDir, "receipt.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The claims are counted before sign-in, so the check below can require exactly one new
        // claim.
        val before = myClaims().size

        enter()
        press("Отчитаться")
        press("Выбрать снимок чека")
        pick(file)
        fingers.see(MoneyFormat.moneyWithSign(35000))
        press("Да")
        // The submitted claim must carry the amount and a receipt whose fiscal sum matches it.
        until { claims.any { it.employee_id == "e-guard1" && it.amount == 35000L && it.status == "submitted" && it.receipts.any { r -> r.fiscal_sum == 35000L } } }
        assertEquals(before + 1, myClaims().size)
    }

    @Test
    fun draftWithoutSumIsFinishedFromItsDetail() {
        enter()
        press("Отчитаться")
        // Sending without a sum and confirming that leaves a draft. Opening it by its hint line
        // and typing 420 then finishes it at 42 000 kopecks.
        press("Отправить как есть")
        press("Да, без суммы")
        press("нет суммы, финотдел это не видит")
        fingers.type("420")
        press("Отправить")
        until { claims.any { it.employee_id == "e-guard1" && it.amount == 42000L && it.status == "submitted" } }
    }

    @Test
    fun refusedReportIsRetriedOrRemoved() {
        val roles = stubbed { people.first { it.id == "u-guard1" }.roles }
        enter()
        // The guard's roles are emptied after sign-in, so the stub refuses the two reports sent
        // next. The roles are restored once the sends are done.
        stubbed { people.first { it.id == "u-guard1" }.roles = emptyList() }
        for (sum in listOf("610", "730")) {
            press("Отчитаться")
            fingers.type(sum)
            press("Отправить как есть")
            press("Да")
        }
        // Two seconds give both sends time to be refused before the roles come back.
        fingers.settle(2000)
        stubbed { people.first { it.id == "u-guard1" }.roles = roles }

        // Each refused report is listed as an outgoing sum, so 610 shows as −61 000 kopecks.
        press(MoneyFormat.moneyWithSign(-61000))
        // With the roles back, the retry lets the 610 report through as submitted.
        press("Отправить ещё раз")
        until { claims.any { it.employee_id == "e-guard1" && it.amount == 61000L && it.status == "submitted" } }
        fingers.tap("Назад")
        press(MoneyFormat.moneyWithSign(-73000))
        // The second report is deleted and disappears from the home list.
        press("Удалить операцию")
        fingers.see("За вами числится")
        assertTrue(compose.onAllNodes(hasText(MoneyFormat.moneyWithSign(-73000)), useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun askForMoneyChecksTheSumThenReachesTheServer() {
        enter()
        press("Попросить денег")
        // Asking with an empty sum produces an error first, and 1500 then becomes 150 000 kopecks.
        press("Попросить")
        fingers.see("Не разобрал сумму", substring = true)
        fingers.type("1500")
        press("Попросить")
        fingers.see("Записал просьбу на ${MoneyFormat.moneyWithSign(150000)}")
        until { requests.any { it.employeeId == "e-guard1" && it.amount == 150000L } }
        fingers.see("Просьба ушла.")
    }

    @Test
    fun incomingTransfersAreAcceptedAndDeclined() {
        // Two pending transfers of 40 000 and 90 000 kopecks from the second guard to this guard
        // are seeded before sign-in.
        val (a, b) = stubbed {
            TransferRec(newId("tr"), "p-guard2", "p-guard1", 40000, null, nowIso()).also { transfers += it } to
                TransferRec(newId("tr"), "p-guard2", "p-guard1", 90000, null, nowIso()).also { transfers += it }
        }
        enter()
        press("Принял")
        // Accepting one of them leaves exactly one pending transfer to this guard.
        until { transfers.count { it.status == "pending" && it.toPersonId == "p-guard1" } == 1 }
        press("Не принимал")
        fingers.type("денег не получал")
        press("Отправить отказ")
        // The statuses are compared after sorting, because the test does not fix which transfer is
        // accepted and which is declined.
        until { listOf(a, b).map { it.status }.sorted() == listOf("confirmed", "declined") }
        fingers.see("Отказ записан. Передавший увидит вашу причину.")
    }

    @Test
    fun handOverCashKeepsToTheFreeSumThenStartsATransfer() {
        enter()
        press("Передать сменщику")
        press("Кому")
        press("Сидоров Алексей Павлович")
        fingers.type("999999")
        press("Передать")
        // A sum far over the free balance is refused on screen.
        fingers.see("Больше свободного остатка отдать нельзя", substring = true)
        // The first text field is overwritten with 700, which goes through as 70 000 kopecks.
        compose.onAllNodes(hasSetTextAction(), useUnmergedTree = true)[0].performTextReplacement("700")
        press("Передать")
        fingers.see("Передача записана")
        until { transfers.any { it.fromPersonId == "p-guard1" && it.toPersonId == "p-guard2" && it.amount == 70000L } }
    }

    @Test
    fun payslipGoesByPeriod() {
        enter()
        press("Расчётный лист")
        // The current period shows 48 000 ₽, and the earlier period has no payslip.
        fingers.see(MoneyFormat.moneyWithSign(4800000), substring = true)
        press("Раньше")
        fingers.see("расчёта нет", substring = true)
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
