/*
 * Keeps a foreground service running for the length of a call and shows a silent ongoing
 * notification that reopens MainActivity when tapped. Callers use начать, which starts the service
 * with a video flag in the intent, and закончить, which stops it. Each start command first creates
 * the notification channel. On Android Q and later it then picks the microphone type, plus the
 * camera type for video, and promotes the service to the foreground.
 */
package agency.uxcode.bark.calls

import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.R
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/** Foreground-сервис на время разговора: держит уведомление, нажатие на которое возвращает в приложение. */
class CallForegroundService : Service() {

  /**
   * Binding is refused, so the service is driven only by start and stop intents.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A missing intent or extra counts as an audio call, so only the microphone type is requested.
    val видеораз = intent?.getBooleanExtra(ВИДЕО, false) ?: false
    // The channel must exist before startForeground posts a notification on it.
    канал()

    // For example, a video call gives MICROPHONE or CAMERA and an audio call gives MICROPHONE
    // alone; below Q the value is unused.
    val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      var t = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE

      if (видеораз) {
        t = t or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
      }

      t
    } else 0

    // The startForeground overload that takes a type exists only from Q.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(ЗАМЕТКА, уведомление(видеораз), type)
    } else {
      startForeground(ЗАМЕТКА, уведомление(видеораз))
    }

    // если система убьёт сервис, он не перезапускается.
    return START_NOT_STICKY
  }

  private fun уведомление(видео: Boolean): Notification {
    // Together these flags bring an existing MainActivity forward rather than stacking a new copy.
    val open = Intent(this, MainActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }

    val pi = PendingIntent.getActivity(
      this,
      0,
      open,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    // Разный тайтл для аудио и видео.
    val title = if (видео) "Идёт видеозвонок" else "Идёт разговор"

    return NotificationCompat.Builder(this, КАНАЛ)
      .setContentTitle(title)
      .setContentText("Нажмите, чтобы вернуться")
      .setSmallIcon(R.drawable.ic_phone)
      .setOngoing(true)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setContentIntent(pi)
      .build()
  }

  private fun канал() {
    val channel = NotificationChannel(
      КАНАЛ,
      "Идущий разговор",
      NotificationManager.IMPORTANCE_LOW // тихая, без звука и вибры.
    ).apply {
      description = "Пока идёт разговор, телефон держит связь"
      setSound(null, null)
      enableVibration(false)
    }

    getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
  }

  companion object {
    /**
     * One fixed id means repeated starts replace a single notification instead of adding more.
     */
    private const val ЗАМЕТКА = 4201
    private const val КАНАЛ = "bark-call"
    private const val ВИДЕО = "видео"

    /** Запускает сервис с уведомлением о звонке. */
    fun начать(context: Context, видео: Boolean) {
      val intent = Intent(context, CallForegroundService::class.java).putExtra(ВИДЕО, видео)
      // This requires the service to call startForeground soon after, which onStartCommand does.
      ContextCompat.startForegroundService(context, intent)
    }

    /** Останавливает сервис и убирает уведомление. */
    fun закончить(context: Context) {
      context.stopService(Intent(context, CallForegroundService::class.java))
    }
  }
}
