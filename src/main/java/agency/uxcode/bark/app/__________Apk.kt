package agency.uxcode.bark.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.io.File
import java.io.FileInputStream

/**
 * Установка скачанного apk через PackageInstaller-сессию.
 * Результат установки приходит широковещательным интентом [ДЕЙСТВИЕ].
 */
object УстановщикApk {

    /** разрешена ли установка пакетов от имени приложения (разрешение «установка неизвестных
     *  приложений» для этого приложения в настройках). */
    fun разрешено(context: Context): Boolean =
        context.packageManager.canRequestPackageInstalls()

    /** открыть системный экран выдачи разрешения установки для этого приложения. */
    fun открытьНастройкиРазрешения(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    /**
     * Ставит [файл] через PackageInstaller-сессию.
     *
     * Возвращает null при успешном старте (результат придёт асинхронно), либо текст ошибки для
     * тоста.
     */
    fun поставить(context: Context, файл: File): String? {
        return runCatching {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // USER_ACTION_NOT_REQUIRED: просим систему обойтись без подтверждения
                    // пользователя, где это ей позволено.
                    setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
                }
            }
            val sessionId = installer.createSession(params)
            val session = installer.openSession(sessionId)
            session.use {
                it.openWrite("", 0, файл.length()).use { out ->
                    FileInputStream(файл).use { input -> input.copyTo(out) }
                    // fsync: запись в сессию должна быть сброшена на диск до session.commit —
                    // иначе записанный apk может оказаться частичным
                    it.fsync(out)
                }
                val receiver = Intent(ДЕЙСТВИЕ).setPackage(context.packageName)
                val pending = PendingIntent.getBroadcast(
                    context, sessionId, receiver,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                it.commit(pending.intentSender)
            }
            null
        }.exceptionOrNull()?.let { e ->
            "не удалось начать установку (${e.message ?: "телефон не объяснил причину"}). " +
                "Освободите место на телефоне и попробуйте ещё раз"
        }
    }

    const val ДЕЙСТВИЕ = "agency.uxcode.bark.УСТАНОВКА"
}
