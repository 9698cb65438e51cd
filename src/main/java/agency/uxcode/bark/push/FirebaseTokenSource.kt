package agency.uxcode.bark.push

import agency.uxcode.bark.diag.DiagLog

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * FCM-токен устройства. Подключаемся к Firebase ТОЛЬКО если
 * FirebaseApp уже инициализирован; иначе — [PushToken.NotConfigured].
 */
class FirebaseTokenSource(private val context: Context) : PushTokenSource {

    override suspend fun token(): PushToken {
        val app = context.applicationContext
        // Checked first so FirebaseMessaging is never touched while no FirebaseApp has been
        // initialized.
        if (FirebaseApp.getApps(app).isEmpty()) return PushToken.NotConfigured
        // Google Play сервисы отсутствуют или повреждены — помечаем это как
        // «уведомления недоступны», не ошибка.
        val status = runCatching {
            // If this check throws, status is null and the token is still requested.
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app)
        }.getOrNull()
        if (status == ConnectionResult.SERVICE_MISSING ||
            status == ConnectionResult.SERVICE_INVALID
        ) return PushToken.NoGoogleServices
        // Any thrown exception other than cancellation becomes Failed with its simple class name,
        // and is logged.
        return runCatching { запросить() }
            .onFailure {
                if (it is CancellationException) throw it
                DiagLog.write("[Уведомления] адрес не получен: ${it.javaClass.simpleName}")
            }
            .getOrElse { PushToken.Failed(it.javaClass.simpleName) }
    }

    /**
     * A null or blank token counts as Failed, even when the task itself succeeded.
     */
    private suspend fun запросить(): PushToken = suspendCancellableCoroutine { продолжение ->
        FirebaseMessaging.getInstance().token.addOnCompleteListener { задача ->
            val value = if (задача.isSuccessful) задача.result else null
            продолжение.resume(
                if (!value.isNullOrBlank()) PushToken.Ready(value)
                else PushToken.Failed(задача.exception?.javaClass?.simpleName ?: "пустой ответ")
            )
        }
    }
}
