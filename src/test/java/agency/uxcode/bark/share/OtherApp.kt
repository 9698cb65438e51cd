/*
 * Acts as another app's content provider in tests. file writes bytes to a temp directory, records
 * their MIME type and registers the provider under the other.app authority. The provider then
 * serves those files read-only by the last path segment and reports their name and size to
 * queries. The directory and the type map live in the companion object, so every provider instance
 * and every test in the process shares them.
 */
package agency.uxcode.bark.share

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files

/** Another app's files behind `content://other.app/<name>`, served through Robolectric's provider shadow. */
class OtherApp : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = types[uri.lastPathSegment]
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            // Only the display name and size columns are filled, whatever projection p asks for.
            addRow(arrayOf<Any>(uri.lastPathSegment!!, File(dir, uri.lastPathSegment!!).length()))
        }
    /**
     * insert, delete and update change nothing, so the provider can only be read.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        private val dir: File by lazy { Files.createTempDirectory("other-app").toFile() }
        private val types = mutableMapOf<String, String>()

        /** Puts [bytes] under [name] and returns its address. */
        fun file(name: String, type: String, bytes: ByteArray): Uri {
            // The provider is registered again for the authority each time a file is added.
            Robolectric.setupContentProvider(OtherApp::class.java, "other.app")
            File(dir, name).writeBytes(bytes)
            types[name] = type
            return Uri.parse("content://other.app/$name")
        }

        fun png(): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
    }
}
