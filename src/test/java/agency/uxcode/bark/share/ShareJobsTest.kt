/*
 * Runs the share flow end to end under Robolectric against a StubServer. OtherApp serves the
 * shared files. share builds ShareActivity with the sending intent and passes the activity it
 * starts to the open MainActivity through onNewIntent. Fingers then picks a chat and sends. A test
 * passes when the count of photo messages from u-guard1 in the server's chat record, polled until
 * it matches, reaches the expected number.
 */
package agency.uxcode.bark.share

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.chat.forgetDatabase
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.StubServer
import android.content.Intent
import android.net.Uri
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Another app shares files to Bark (ShareActivity), the person picks a chat, the files go out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ShareJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /**
     * Only photos by u-guard1, the user these tests sign in as, are counted, so other messages in
     * the chat don't change the total.
     */
    private fun photos(chat: String) = synchronized(stub.state) {
        stub.state.chats.first { it.id == chat }.messages.count { it.kind == "photo" && it.authorId == "u-guard1" }
    }

    private fun awaitPhotos(chat: String, count: Int) {
        fingers.until("$count photos in $chat") { photos(chat) == count }
    }

    /** Another app hands [intent] to ShareActivity, which hands it on to the open MainActivity. */
    private fun share(intent: Intent) {
        // setup takes ShareActivity through create, start and resume, and the activity it then
        // starts is the handoff.
        val intake = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        val handoff = shadowOf(intake).nextStartedActivity
        compose.runOnUiThread {
            val launch = compose.activity.intent
            // onNewIntent is protected, so it is called by reflection, on the UI thread because it
            // acts on the running activity.
            ReflectionHelpers.callInstanceMethod<Unit>(compose.activity, "onNewIntent", ClassParameter.from(Intent::class.java, handoff))
            // ActivityScenario knows its activity by the launch intent; onNewIntent's setIntent would hide it from the rule's close.
            compose.activity.intent = launch
        }
        // Lets the app handle the handed-over intent before the test checks the screen.
        fingers.settle()
    }

    @Test
    fun oneSharedImageGoesToTheChosenChat() {
        online()
        fingers.signIn("PETR-9WZD")
        share(Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, OtherApp.file("pass.png", "image/png", OtherApp.png())))
        fingers.see("Куда отправить")
        fingers.tap("ТЦ «Орион»")
        fingers.see("Отправить снимок")
        fingers.tap("Отправить")
        awaitPhotos("ch-orion", 1)
    }

    @Test
    fun unsupportedFileIsRefusedAndSeveralImagesGo() {
        online()
        fingers.signIn("PETR-9WZD")
        share(Intent(Intent.ACTION_SEND).setType("application/msword")
            .putExtra(Intent.EXTRA_STREAM, OtherApp.file("report.doc", "application/msword", "\u00D0\u00CF word".toByteArray())))
        fingers.see("«report.doc» «Барк» не отправит", substring = true)
        fingers.tap("Понятно")

        share(Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(
            Intent.EXTRA_STREAM,
            arrayListOf<Uri>(OtherApp.file("one.png", "image/png", OtherApp.png()), OtherApp.file("two.png", "image/png", OtherApp.png())),
        ))
        fingers.see("Куда отправить")
        fingers.tap("Охрана — общий")
        // Both images are offered together, so the send button includes their count.
        fingers.see("Отправить 2", substring = true)
        fingers.tap("Отправить")
        awaitPhotos("ch-team", 2)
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
