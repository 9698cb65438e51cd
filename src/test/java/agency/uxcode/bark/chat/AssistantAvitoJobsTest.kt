/*
 * Two UI tests drive the app against a stub server that the companion starts once for the class,
 * after it clears the cached database and points ApiClient at the stub. In the first test a guard
 * asks the assistant a canned question, and the test expects an on-hand figure taken from the
 * stub's data. In the second the owner sends the reply the assistant proposes in dialog hd-1, and
 * the test then reads the stub's record under its lock to check that the message was stored.
 */
package agency.uxcode.bark.chat

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The assistant's chat answers a question from the stub's figures; an Avito dialog's proposed answer is sent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AssistantAvitoJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    @Test
    fun assistantAnswersTheQuestionInItsChat() {
        online()
        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        fingers.tap("Помощник")
        fingers.tap("Сколько у меня денег на руках?")
        fingers.see("На руках 12 500,00 ₽", substring = true)
    }

    @Test
    fun ownerSendsTheAnswerTheAvitoAssistantProposed() {
        fingers.signIn("GROM-7K3M")
        fingers.tap("Чаты")
        fingers.tap("Авито")
        fingers.tap("Авито · Сергей", substring = true)
        fingers.see("Помощник предлагает ответить")
        fingers.tap("Отправить")
        // This test polls nothing, so a fixed one-second settle gives the send time to reach the
        // stub before the dialog's last message is read.
        fingers.settle(1000)
        assertEquals("sent", synchronized(stub.state) { stub.state.dialogs.first { it.id == "hd-1" }.messages.last().state })
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            forgetDatabase()
            stub = StubServer.start(0)
            ApiClient.baseUrl = stub.url
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
