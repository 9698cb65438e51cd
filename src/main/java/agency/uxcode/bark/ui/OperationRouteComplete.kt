/*
 * Forwards a finished operation's local id and amount to the model.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.OperationModel

internal suspend fun операцияЗавершена(model: OperationModel, localId: String, amount: String) { model.complete(localId, amount) }
