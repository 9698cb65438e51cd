package agency.uxcode.bark

import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.StubServer
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: the start. Runs Bark under Robolectric against the stub backend of stubs/ and plays
 * a person's fingers and eyes (README, "Start"), through [Fingers] as the job tests do:
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dsteps='tap:У меня есть код;type:PETR-9WZD;tap:Войти'
 * Steps, separated by ';': `tap:TEXT` taps the node showing TEXT or described as TEXT, `type:TEXT`
 * types into the first text field (`type:N:TEXT` into the N-th, from 0), `back` is the phone's back
 * button. `-Dgrant=PERMISSION,...` grants those permissions before the first step. After each step
 * the screen's texts are printed; at the end the window is saved to app/target/start.png (-Dpng=path to change).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class Start {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    @Test
    fun start() {
        online()
        System.getProperty("grant", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { shadowOf(compose.activity.application).grantPermissions(it) }
        fingers.settle()
        show("start")
        System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            val (verb, arg) = step.substringBefore(':') to step.substringAfter(':')
            val field = arg.substringBefore(':').toIntOrNull()?.takeIf { ':' in arg }
            when (verb) {
                "tap" -> fingers.tap(arg)
                "type" -> if (field != null) fingers.type(arg.substringAfter(':'), field) else fingers.type(arg)
                "back" -> compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
                else -> error("unknown step '$step'")
            }
            fingers.settle()
            show(step)
        }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File(System.getProperty("png", "target/start.png")).absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out (${bitmap.width}x${bitmap.height})")
    }

    private fun show(title: String) {
        val texts = compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }) +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        }
        println("=== $title ===\n" + texts.joinToString("\n"))
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            stub = StubServer.start(0)
            ApiClient.baseUrl = stub.url
            System.setProperty("bark.update.manifest", stub.updateManifestUrl)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
