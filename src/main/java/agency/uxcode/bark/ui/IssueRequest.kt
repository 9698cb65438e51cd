package agency.uxcode.bark.ui

import agency.uxcode.bark.app.IncomingRequestsModel
import agency.uxcode.bark.money.CashRequest

/** Одобрить заявку. Сам сценарий — в [IncomingRequestsModel.issue]; экран только передаёт заявку. */
internal suspend fun issueRequest(model: IncomingRequestsModel, request: CashRequest) {
    // Nothing is caught here; whatever issue throws reaches the caller.
    model.issue(request)
}
