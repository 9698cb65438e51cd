/*
 * Asks the model to request payment requisites for one pending payout.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.PayoutsModel
import agency.uxcode.bark.money.PendingPayout

internal suspend fun выплатыЗапросРеквизитов(model: PayoutsModel, payout: PendingPayout) { model.askRequisites(payout) }
