package agency.uxcode.bark.ui

import androidx.compose.runtime.MutableState

/** проверка «есть ли заявки»: заявокПокаНет — обратное от ответа onSiteLeads. */
internal suspend fun checkSiteLeads(
    onSiteLeads: suspend () -> Boolean,
    заявокПокаНет: MutableState<Boolean>,
) {
    // The flag changes only once onSiteLeads returns; a throw leaves it as it was.
    заявокПокаНет.value = !onSiteLeads()
}
