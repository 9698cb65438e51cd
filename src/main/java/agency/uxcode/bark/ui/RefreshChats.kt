/*
 * Awaits onRefresh, then clears the refreshing flag; if onRefresh throws, the flag stays set.
 */
package agency.uxcode.bark.ui

import androidx.compose.runtime.MutableState

/** обновление: ждём onRefresh → снимаем индикатор. */
internal suspend fun refreshChats(
    onRefresh: suspend () -> Unit,
    обновляем: MutableState<Boolean>,
) {
    onRefresh()
    обновляем.value = false
}
