/*
 * UI tests of who belongs to which chat, run against a stub shared by the class: a guard starts a
 * direct chat and then a group, and the owner edits the team chat's members. Each check reads the
 * stub's chat records under the stub.state lock. Where a change has to travel over the network
 * first, awaitStub polls that read.
 */
package agency.uxcode.bark.chat

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.StubState
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Who talks to whom: a direct chat from the contacts, a new group, a group's members. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ChatPeopleJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    private fun <T> state(block: StubState.() -> T): T = synchronized(stub.state) { stub.state.block() }

    private fun awaitStub(what: StubState.() -> Boolean) = fingers.until("the stub's state") { state(what) }

    @Test
    fun directChatFromContacts() {
        online()
        fingers.signIn("SIDO-2HVN")
        fingers.tap("Чаты")
        fingers.tap("Написать")
        fingers.tap("Белова Марина Сергеевна")
        fingers.type("Поменяемся сменами?")
        fingers.tap("Отправить")
        awaitStub {
            // The direct chat must hold exactly the signed-in guard and the picked cashier, along
            // with the sent message.
            chats.any { c -> c.kind == "direct" && c.members.keys == setOf("u-guard2", "u-cashier") && c.messages.any { it.body == "Поменяемся сменами?" } }
        }
    }

    @Test
    fun newGroupWithOnePerson() {
        fingers.signIn("SIDO-2HVN")
        fingers.tap("Чаты")
        fingers.tap("Написать")
        fingers.tap("Группа")
        fingers.type("Ночная смена")
        fingers.tap("Петров Иван Николаевич")
        // The count on the button, 1, is the number of people picked.
        fingers.tap("Создать группу · 1")
        fingers.see("Ночная смена")
        val made = state { chats.single { it.title == "Ночная смена" } }
        assertEquals("group", made.kind)
        // The creator joins the group too, so the members are u-guard2 and the picked u-guard1.
        assertEquals(setOf("u-guard2", "u-guard1"), state { made.members.keys.toSet() })
    }

    @Test
    fun membersRemovedInvitedMutedAndLeft() {
        fingers.signIn("GROM-7K3M")
        fingers.tap("Чаты")
        fingers.tap("Охрана — общий")
        fingers.tap("Участники")
        val team = state { chats.first { it.id == "ch-team" } }
        // The first Убрать is the row's button, which carries the person's name, and the second
        // one confirms.
        fingers.tap("Убрать Сидоров Алексей Павлович")
        fingers.tap("Убрать")
        awaitStub { "u-guard2" !in team.members }

        fingers.tap("Позвать людей")
        fingers.tap("Сидоров Алексей Павлович")
        fingers.tap("Позвать · 1")
        // Inviting puts the same user back into the same live team record.
        awaitStub { "u-guard2" in team.members }

        fingers.tap("Уведомления")
        // Уведомления sets the owner's own member entry to muted.
        awaitStub { team.members.getValue("u-owner").muted }

        fingers.tap("Выйти из группы")
        fingers.tap("Выйти")
        // Leaving removes the owner's entry from the members map.
        awaitStub { "u-owner" !in team.members }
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
