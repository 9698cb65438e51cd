package agency.uxcode.bark.ui

import agency.uxcode.bark.app.Обновление
import androidx.compose.runtime.State

/**
 * The lambda is read from State at call time, then invoked.
 */
internal suspend fun runShown(показана: State<() -> Unit>) = показана.value()
internal suspend fun downloadUpdate(обновление: Обновление) = обновление.скачать()
internal fun postponeUpdate(обновление: Обновление) = обновление.отложить()
