/*
 * Removes the operation through the model, then leaves the screen once the model holds no
 * operation.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.OperationModel
import androidx.navigation.NavHostController

internal suspend fun операцияСнять(model: OperationModel, localId: String, nav: NavHostController) {
    model.remove(localId)
    // Операции больше нет — уходим с экрана.
    if (model.operation == null) nav.popBackStack()
}
