package agency.uxcode.bark.shift

import android.app.Activity
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef

import kotlin.text.Charsets

/**
 * App-local NFC reader for patrol tags.
 *
 * Uses NfcAdapter reader mode against the foreground Activity and reads
 * the tag's NDEF message to obtain its code.
 */
class PatrolReader(private val activity: Activity) {

    private val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)

    val isAvailable: Boolean get() = adapter?.isEnabled == true

    /**
     * Begins listening for one tag. [onRead] fires on the UI thread with
     * the tag code once the tag has been read; reader mode is stopped
     * after each tag, whether or not a code was found.
     */
    fun read(onRead: (String) -> Unit) {
        // Without NFC hardware, onRead never fires.
        val adapter = this.adapter ?: return
        val flags = NfcAdapter.FLAG_READER_NFC_A or
            NfcAdapter.FLAG_READER_NFC_B or
            NfcAdapter.FLAG_READER_NFC_F or
            NfcAdapter.FLAG_READER_NFC_V or
            NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS
        adapter.enableReaderMode(activity, { tag ->
            val code = codeFrom(tag)
            // The reader callback runs off the UI thread, so onRead is posted to it.
            if (code != null) activity.runOnUiThread { onRead(code) }
            // Reader mode is stopped after every tag, even one without a code, so each read() call
            // handles one tag.
            stop()
        }, flags, null)
    }

    fun stop() {
        try { adapter?.disableReaderMode(activity) } catch (_: Throwable) {}
    }

    private fun codeFrom(tag: Tag): String? {
        val ndef = Ndef.get(tag) ?: return null
        var code: String? = null
        try {
            ndef.connect()
            // Falls back to the cached message when the live read returns null.
            code = codeFrom(ndef.ndefMessage ?: ndef.cachedNdefMessage)
        } catch (_: Throwable) {
        } finally {
            try { ndef.close() } catch (_: Throwable) {}
        }
        return code
    }

    companion object {
        /**
         * The record union this scanner understands, cheapest test first:
         * a well-formed plain-text record (UTF-8 or UTF-16, per the RTD
         * status byte's encoding flag), else any other record's payload
         * decoded as UTF-8 text, else null.
         */
        fun codeFrom(message: NdefMessage?): String? {
            for (record in message?.records ?: emptyArray()) {
                textOf(record)?.let { return it }
                if (record.tnf == NdefRecord.TNF_WELL_KNOWN &&
                    record.type.contentEquals(NdefRecord.RTD_TEXT)) continue
                val text = String(record.payload, Charsets.UTF_8).trim()
                if (text.isNotEmpty()) return text
            }
            return null
        }

        private fun textOf(record: NdefRecord): String? {
            if (record.tnf != NdefRecord.TNF_WELL_KNOWN) return null
            if (!record.type.contentEquals(NdefRecord.RTD_TEXT)) return null
            val payload = record.payload
            if (payload.isEmpty()) return null
            val status = payload[0].toInt() and 0xFF
            // The low six bits of the status byte give the language code's length.
            val langLength = status and 0x3F
            // Requires at least one text byte after the status byte and language code; status 0x02
            // ("en") needs a payload of 4 or more bytes.
            if (payload.size <= 1 + langLength) return null
            // Bit 7 of the status byte set means UTF-16; clear means UTF-8.
            val charset = if (status and 0x80 == 0) Charsets.UTF_8 else Charsets.UTF_16
            return String(payload, 1 + langLength, payload.size - 1 - langLength,
                charset).trim().takeIf { it.isNotEmpty() }
        }
    }
}
