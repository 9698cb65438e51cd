package agency.uxcode.bark.calls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Разрешения звонка. Видеозвонок просит камеру вместе с микрофоном.
 * Что нужно этому типу и что из этого ещё не отдано.
 */
object CallPermissions {

    /**
     * Video calls need both the microphone and the camera; audio calls need only the microphone.
     */
    fun needed(kind: CallKind): List<String> =
        if (kind.isVideo) {
            listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        } else {
            listOf(Manifest.permission.RECORD_AUDIO)
        }

    /**
     * Returns the needed permissions not yet granted, in needed() order. An empty list means
     * nothing has to be requested.
     */
    fun missing(context: Context, kind: CallKind): List<String> =
        needed(kind).filter {
            // Any result other than PERMISSION_GRANTED counts as missing.
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }

    /** Запрос разрешений вернул «всё выдано». Пустой ответ — это отказ. */
    fun allGranted(answer: Map<String, Boolean>): Boolean =
        answer.isNotEmpty() && answer.values.all { it }
}
