/*
 * Marks a pending payout as paid with the given method and an optional snapshot.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.PayoutsModel
import agency.uxcode.bark.money.PendingPayout

internal suspend fun выплатыПометить(model: PayoutsModel, payout: PendingPayout, method: String, snapshot: String?) { model.markPaid(payout, method, snapshot) }
