/*
 * Keeps a refresh token and an account snapshot string in one SharedPreferences store, encrypted
 * when a Keystore-backed master key can be built, otherwise a plain private file. Reads return
 * null when the key is absent, and writing null removes the key.
 */
package agency.uxcode.bark.net

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Production [TokenVault] over encrypted storage (EncryptedSharedPreferences / Android
 * Keystore). Stores the refresh token + the account snapshot. If the encryption stack
 * cannot initialize on this device, falls back to plain prefs.
 */
class EncryptedTokenVault(context: Context) : TokenVault {

    /**
     * runCatching catches any failure in building the key or the encrypted file, so construction
     * never throws; the fallback file has another name, so the two stores share no values.
     */
    private val prefs: SharedPreferences = runCatching {
        val master = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "bark.session",
            master,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrElse {
        context.getSharedPreferences("bark.session.fallback", Context.MODE_PRIVATE)
    }

    override fun readRefreshToken(): String? = prefs.getString(KEY, null)

    override fun writeRefreshToken(value: String?) {
        prefs.edit().apply {
            // The first apply is Kotlin's scope function on the editor; the trailing apply() saves
            // the edit asynchronously.
            if (value == null) remove(KEY) else putString(KEY, value)
        }.apply()
    }

    override fun readAccountSnapshot(): String? = prefs.getString(ACCOUNT, null)

    override fun writeAccountSnapshot(value: String?) {
        prefs.edit().apply {
            if (value == null) remove(ACCOUNT) else putString(ACCOUNT, value)
        }.apply()
    }

    private companion object {
        const val KEY = "refresh"
        const val ACCOUNT = "account"
    }
}
