/*
 * Passes content shared from another app on to MainActivity: onCreate builds the handoff with
 * вОкно, which gathers addresses through адресаИзЧужого and puts a read grant in the ClipData only
 * for those вправеЧитать accepts. If that start throws SecurityException, it is retried through
 * безПрава and the activity then finishes. On the receiving side, адреса reads the forwarded list
 * back.
 */
package agency.uxcode.bark.share

import agency.uxcode.bark.MainActivity
import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.content.IntentCompat

/** Receives content shared from other apps and hands it on to [MainActivity]. */
class ShareActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the accept-all default, so the grant depends on this activity's own checks.
        val handoffIntent = вОкно(
            this, чужое = getIntent(), вправеЧитать = ::вправеЧитать
        )
        try {
            startActivity(handoffIntent)
        } catch (e: SecurityException) {
            // starting with the read grant was refused; hand off the share without it
            startActivity(безПрава(handoffIntent))
        }
        finish()
    }

    /**
     * True only for content addresses that this app's own provider does not serve and that the
     * caller or this app can read; a file address is refused. An unknown authority gives a null
     * owner, so only the permission check decides.
     */
    private fun вправеЧитать(адрес: Uri): Boolean {
        if (адрес.scheme != ContentResolver.SCHEME_CONTENT) return false
        val владелец = адрес.host?.let { packageManager.resolveContentProvider(it, 0)?.packageName }
        return владелец != packageName &&
            checkCallingOrSelfUriPermission(адрес, Intent.FLAG_GRANT_READ_URI_PERMISSION) ==
            PackageManager.PERMISSION_GRANTED
    }

    companion object {
        const val ПЕРЕДАЛИ = "agency.uxcode.bark.ПОДЕЛИЛИСЬ"

        const val EXTRA_ТИП = "agency.uxcode.bark.ТИП"

        private const val EXTRA_АДРЕСА = "agency.uxcode.bark.АДРЕСА"

        /** Builds the intent that hands the shared addresses on to [MainActivity]. All addresses
         * are forwarded as an extra; only those [вправеЧитать] accepts (a failing check counts as
         * no) are also put into the `ClipData` with a read grant. */
        fun вОкно(
            откуда: Context,
            чужое: Intent?,
            вправеЧитать: (Uri) -> Boolean = { true },
        ): Intent {
            val addresses = адресаИзЧужого(чужое)
            // A check that throws counts as unreadable, so one bad address cannot stop the
            // handoff.
            val readable = addresses.filter { runCatching { вправеЧитать(it) }.getOrDefault(false) }
            return Intent(откуда, MainActivity::class.java).apply {
                action = ПЕРЕДАЛИ
                // Every gathered address is forwarded, readable or not; only the grant below is
                // limited.
                putParcelableArrayListExtra(EXTRA_АДРЕСА, ArrayList(addresses))
                putExtra(EXTRA_ТИП, чужое?.type)
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK,
                )
                if (readable.isNotEmpty()) {
                    // The clip is built from the first address with the rest appended; when none
                    // is readable, no clip or grant flag is set.
                    val clip = ClipData.newRawUri(null, readable.first())
                    readable.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
                    clipData = clip
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
        }

        /** The handoff intent without its `ClipData` and read grant. */
        fun безПрава(намерение: Intent): Intent =
            Intent(намерение)
                .apply { clipData = null }
                .also { it.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }

        /**
         * Reads the stream list for ACTION_SEND_MULTIPLE and a single stream otherwise, then adds
         * ClipData addresses, skipping items without one; a null intent gives an empty list.
         */
        fun адресаИзЧужого(намерение: Intent?): List<Uri> {
            if (намерение == null) return emptyList()
            val streams = when (намерение.action) {
                Intent.ACTION_SEND_MULTIPLE -> IntentCompat.getParcelableArrayListExtra(
                    намерение,
                    Intent.EXTRA_STREAM,
                    Uri::class.java,
                )
                else -> listOfNotNull(
                    IntentCompat.getParcelableExtra(намерение, Intent.EXTRA_STREAM, Uri::class.java),
                )
            }.orEmpty()
            val clipUris = намерение.clipData?.let { clip ->
                (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
            }.orEmpty()
            // distinct keeps first occurrences in order: stream [a] with clip [a, b] yields [a,
            // b].
            return (streams + clipUris).distinct()
        }

        fun адреса(намерение: Intent): List<Uri> =
            IntentCompat.getParcelableArrayListExtra(
                намерение,
                EXTRA_АДРЕСА,
                Uri::class.java,
            ).orEmpty()
    }
}
