/*
 * Suspends until the payslip model's load call returns.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.PayslipModel

internal suspend fun расчётЗагрузить(model: PayslipModel) { model.load() }
