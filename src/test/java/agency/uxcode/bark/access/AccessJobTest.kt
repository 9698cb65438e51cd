/*
 * Drives the owner's Access tab through Fingers against a StubServer started once for the class.
 * Each tap is confirmed twice: on screen, and in the stub's people list, where the server change
 * must actually have landed. The two tests sign in with the same owner code but change different
 * person rows, so one test's changes to the shared stub do not meet the other's assertions.
 */
package agency.uxcode.bark.access

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The owner's Access tab against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AccessJobTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /**
     * Reads a person's record under the stub state's lock, because the stub answers requests on
     * its own threads; first throws if no person has this id.
     */
    private fun person(id: String) = synchronized(stub.state) { stub.state.people.first { it.id == id } }

    @Test
    fun ownerIssuesAndRevokesCode() {
        fingers.signIn("GROM-7K3M")
        fingers.tap("Доступы")
        fingers.tap("Петров Иван Николаевич")
        fingers.tap("Выдать новый код")
        // The code is read back from the stub after it is issued, so the screen check compares
        // against whatever code the stub made up rather than a fixed value.
        val code = person("u-guard1").invite_code!!
        fingers.see(code)
        fingers.see("Отправить ссылку")
        fingers.tap("Понятно")
        fingers.tap("Петров Иван Николаевич")
        fingers.tap("Отозвать код")
        fingers.see("Код отозван")
        // Revoking has to clear the code on the server, not only change what the dialog shows.
        assertNull(person("u-guard1").invite_code)
    }

    @Test
    fun ownerClosesAccessAndCreatesPerson() {
        fingers.signIn("GROM-7K3M")
        fingers.tap("Доступы")
        fingers.tap("Сидоров Алексей Павлович")
        fingers.tap("Закрыть доступ")
        fingers.see("Завести человека")
        assertFalse(person("u-guard2").is_active)

        fingers.tap("Завести человека")
        // Only the login field at index 1 is filled; the name field at index 0 stays empty for the
        // first submit, so the form must refuse with the name hint.
        fingers.type("zaitsev", 1)
        fingers.tap("Завести и выдать код")
        fingers.see("Впишите, как зовут человека", substring = true)
        fingers.type("Зайцев Олег", 0)
        fingers.tap("Завести и выдать код")
        // The new person is found by the login typed above; first throws if creation never reached
        // the stub.
        val made = synchronized(stub.state) { stub.state.people.first { it.login == "zaitsev" } }
        assertEquals("Зайцев Олег", made.display_name)
        fingers.see(made.invite_code!!)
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
