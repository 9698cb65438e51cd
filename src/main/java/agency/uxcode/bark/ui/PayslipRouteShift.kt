/*
 * Passes the chosen index to the payslip model's shift call.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.PayslipModel

internal suspend fun расчётСменить(model: PayslipModel, index: Int) { model.shift(index) }
