/*
 * Hands the request and its rejection reason to the incoming-requests model, which performs the
 * whole rejection.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.IncomingRequestsModel
import agency.uxcode.bark.money.CashRequest

/** Отклонить заявку с причиной. */
internal suspend fun rejectRequest(model: IncomingRequestsModel, request: CashRequest, reason: String) {
    model.reject(request, reason)
}
