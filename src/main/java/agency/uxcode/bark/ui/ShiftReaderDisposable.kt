package agency.uxcode.bark.ui

import agency.uxcode.bark.shift.PatrolReader
import androidx.compose.runtime.DisposableEffectResult

/** Останавливает читателя, когда эффект уходит из композиции. */
class ShiftReaderDisposable(
    private val reader: PatrolReader?,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null reader, dispose does nothing.
        reader?.stop()
    }
}
