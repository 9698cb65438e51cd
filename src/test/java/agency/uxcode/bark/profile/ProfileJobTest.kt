/*
 * Drives the profile screen through Fingers against one StubServer started for the whole class,
 * then checks the server's records under their lock. The face test writes a JPEG into the cache
 * dir and returns it as the gallery result, then removes the face and relaunches MainActivity to
 * see that the removal persists. The other tests sign out and close the account, then check that
 * the refresh token is gone or that the person is inactive.
 */
package agency.uxcode.bark.profile

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.StubServer
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The profile screen against the stub — the face, signing out, closing the record. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ProfileJobTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /**
     * Every read of the server's state in these tests holds the state's own lock, and this one
     * does too.
     */
    private fun person(id: String) = synchronized(stub.state) { stub.state.people.first { it.id == id } }

    @Test
    fun faceFromGalleryIsSetThenRemoved() {
        fingers.signIn("SIDO-2HVN")
        fingers.tap("Профиль и выход")
        fingers.tap("Поставить лицо")
        fingers.tap("Из галереи")
        val activity = shadowOf(compose.activity)
        // The gallery tap started an activity for a result; answering that same intent is what the
        // screen waits for.
        val picker = activity.nextStartedActivityForResult
        val file = File(compose.activity.cacheDir, "gallery.jpg")
        file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val photo = Uri.fromFile(file)
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        fingers.see("Сменить лицо")
        // The server stores the upload as face.jpg, even though the picked file was named
        // gallery.jpg.
        val face = person("u-guard2").avatar_file_id!!
        assertEquals("face.jpg", synchronized(stub.state) { stub.state.files.getValue(face).name })

        fingers.tap("Убрать")
        fingers.see("Поставить лицо")
        assertNull(person("u-guard2").avatar_file_id)
        // A new start: a fresh activity reads the stored session, and the face stays removed.
        compose.activityRule.scenario.close()
        // The rule's scenario is closed just above, so only this relaunched activity is running;
        // use closes it at the end of the block.
        ActivityScenario.launch(MainActivity::class.java).use {
            fingers.tap("Профиль и выход")
            fingers.see("Поставить лицо")
        }
    }

    @Test
    fun signOutEndsTheSession() {
        fingers.signIn("PETR-9WZD")
        assertTrue(synchronized(stub.state) { stub.state.refreshTokens.containsValue("u-guard1") })
        fingers.tap("Профиль и выход")
        fingers.tap("Выйти")
        // The second tap on the same label confirms the first one.
        fingers.tap("Выйти")
        fingers.see("У меня есть код")
        assertFalse(synchronized(stub.state) { stub.state.refreshTokens.containsValue("u-guard1") })
    }

    @Test
    fun closingTheRecordClosesAccess() {
        fingers.signIn("BELO-4QPX")
        fingers.tap("Профиль и выход")
        fingers.tap("Закрыть учётную запись")
        fingers.tap("Закрыть запись")
        fingers.see("У меня есть код")
        assertFalse(person("u-cashier").is_active)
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
