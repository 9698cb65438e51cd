package agency.uxcode.bark.ui

import agency.uxcode.bark.app.BarkDeps
import agency.uxcode.bark.data.MetaRow

/** Запомнить, что запрос геоданных по смене уже сделан. */
internal suspend fun askDutyLocation(deps: BarkDeps) {
    // The value is fixed, so this records only the asking, not the answer.
    deps.dao.putMeta(MetaRow("duty.location.asked", "1"))
}
