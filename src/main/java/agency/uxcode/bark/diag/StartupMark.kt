package agency.uxcode.bark.diag

import android.os.Process
import android.os.SystemClock

/**
 * Отметка холодного старта до первого показа баланса — одна на процесс:
 * повторные показы след не переписывают.
 */
object StartupMark {
    @Volatile private var показано = false

    /** Сбрасывает отметку, чтобы следующий показ снова записался. */
    fun reset() {
        показано = false
    }

    /** Пишет, сколько прошло от старта процесса до первого показа баланса. */
    fun balanceShown(
        now: Long = SystemClock.elapsedRealtime(),
        startedAt: Long = Process.getStartElapsedRealtime(),
    ) {
        if (показано) return
        показано = true
        val мс = now - startedAt
        // The flag is already set, so a negative interval still uses up the single mark until
        // reset.
        if (мс < 0) return // отрицательный интервал не пишем
        DiagLog.write("[Запуск] остаток на экране через $мс мс, бюджет 7000")
    }
}
