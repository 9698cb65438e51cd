package agency.uxcode.bark.share

import android.net.Uri
import java.io.InputStream
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ПоделилисьTest {

    private val папка = Files.createTempDirectory("shared").toFile()
    private val область = CoroutineScope(Dispatchers.Unconfined)

    /** Other apps' files: each address holds its bytes. */
    private class Файлы(val байты: Map<Uri, ByteArray>) : ЧужиеФайлы {
        override fun имя(адрес: Uri): String? = адрес.lastPathSegment
        override fun открыть(адрес: Uri): InputStream? = байты[адрес]?.inputStream()
        override fun размер(адрес: Uri): Long? = байты[адрес]?.size?.toLong()
        override fun тип(адрес: Uri): String? = null
    }

    private val pdf = Uri.parse("content://com.other.files/doc/act.pdf")
    private val pdfBytes = "%PDF-1.7\n1 0 obj\n".toByteArray()

    @Test
    fun pdfIsAcceptedKeptAcrossRestartAndHandedToTheChat() = runBlocking {
        val поделились = Поделились(папка, область)
        поделились.принять(Файлы(mapOf(pdf to pdfBytes)), listOf(pdf), "application/pdf", "u1")
        val готово = поделились.состояние as Приём.Готово
        assertEquals(ВидПринятого.ДОКУМЕНТ, готово.что.вид)
        assertEquals("u1", готово.что.хозяин)

        val послеПерезапуска = Поделились(папка, область)
        assertEquals(готово.что, (послеПерезапуска.состояние as Приём.Готово).что)
        послеПерезапуска.выбратьЧат("c1")
        val документ = послеПерезапуска.содержимое("c1") as ДляОтправки.Документ
        assertArrayEquals(pdfBytes, документ.байты)
    }

    @Test
    fun unsupportedOwnOrEmptyFilesAreRefused() = runBlocking {
        val поделились = Поделились(папка, область)
        val docx = Uri.parse("content://com.other.files/doc/report.docx")
        поделились.принять(Файлы(mapOf(docx to "PK\u0003\u0004word".toByteArray())), listOf(docx), null, null)
        assertTrue((поделились.состояние as Приём.Отказ).причина.startsWith("«report.docx» «Барк» не отправит"))

        val свой = Uri.parse("content://agency.uxcode.bark.files/doc/act.pdf")
        поделились.принять(Файлы(mapOf(свой to pdfBytes)), listOf(свой), null, null)
        assertTrue((поделились.состояние as Приём.Отказ).причина.startsWith("Файл не открылся"))

        поделились.принять(Файлы(mapOf(pdf to ByteArray(0))), listOf(pdf), null, null)
        assertTrue(поделились.состояние is Приём.Отказ)
        // a refused intake leaves nothing behind
        assertEquals(0, папка.listFiles()!!.size)
    }
}
