/*
 * Forwards порядок unchanged to the desk model's load, along with three permission flags copied
 * one-to-one from the rights.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.DeskModel
import agency.uxcode.bark.app.MoneyRights

/**
 * Загрузить рабочую доску. Три флага — из [MoneyRights].
 */
suspend fun loadDesk(model: DeskModel, порядок: String, rights: MoneyRights) {
    model.load(
        порядок,
        mayAcceptClaims = rights.mayAcceptClaims,
        mayMarkPayouts = rights.mayMarkPayouts,
        mayDecideRequests = rights.mayDecideRequests,
    )
}
