/*
 * Defines two composable previews of PayslipScreen, each built on one PayslipPeriod: one with a
 * fully populated payslip and one with no payslip. Both build their data inline and pass empty
 * lambdas for all four trailing callbacks, so rendering them triggers nothing. In the populated
 * sample the payout arithmetic reconciles: accruals_total 7451600 minus advance_total 3000000,
 * minus the uniform 100000 and tickets 50000 deductions, leaves total_payout 4301600. The single
 * entry in advances also carries 3000000, matching advance_total. The part's 348.00 of 558.00
 * hours match its only tariff line.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.Payslip
import agency.uxcode.bark.money.PayslipAdvance
import agency.uxcode.bark.money.PayslipDebt
import agency.uxcode.bark.money.PayslipDeduction
import agency.uxcode.bark.money.PayslipPart
import agency.uxcode.bark.money.PayslipPeriod
import agency.uxcode.bark.money.PayslipTariffLine

import androidx.compose.runtime.Composable

/**
 * Renders PayslipScreen with fixed July 2026 data and callbacks that do nothing. The period passed
 * as summary matches the payslip's year and month, and the single advance falls in the same month.
 * The debt figures agree: outstanding 820000 is initial_amount 870000 minus schedule_value
 * 50000, the same amount as the "tickets" addition.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
/**
 * Компонуемый синглтон из функции [PayslipScreen].
 */
val payslipScreenLambda: @Composable () -> Unit = { 
      val summary = PayslipPeriod(
          month = 7,
          year = 2026
      )
      val payslip = Payslip(
          employee_id = "e1",
          employee_name = "Орлова Нина",
          period_year = 2026,
          period_month = 7,
          parts = listOf(
              PayslipPart(
                  payroll_id = "p1",
                  payroll_employee_id = "pe1",
                  legal_entity_id = "le1",
                  legal_entity_name = "АО «Рубеж»",
                  site_name = "Офис Сургут",
                  status = "approved",
                  hours_fact = "348.00",
                  hours_norm = "558.00",
                  accruals_total = 7451600L,
                  advance_total = 3000000L,
                  total_payout = 4301600L,
                  tariff_lines = listOf(
                      PayslipTariffLine(
                          post_name = "Пост на въезде",
                          hours = "348.00",
                          norm_hours = "558.00",
                          rate = "214.00",
                          accrued = 7451600L
                      )
                  ),
                  deductions = listOf(
                      PayslipDeduction(
                          column_code = "uniform",
                          amount = 100000L
                      ),
                      PayslipDeduction(
                          column_code = "tickets",
                          amount = 50000L
                      )
                  )
              )
          ),
          debts = listOf(
              PayslipDebt(
                  debt_type = "ticket",
                  initial_amount = 870000L,
                  outstanding = 820000L,
                  schedule_value = 50000L,
                  schedule_note = "по 500 ₽ за расчёт",
                  note = "компенсация 5 000 ₽ применяется один раз и только на первой вахте"
              )
          ),
          advances = listOf(
              PayslipAdvance(
                  period_year = 2026,
                  period_month = 7,
                  amount = 3000000L,
                  legal_entity_name = "АО «Рубеж»"
              )
          )
      )
    
    PayslipScreen (summary, payslip, false, false, null, false, true, null, {  } , {  } , {  } , {  } )
}

/**
 * Covers a period with no payslip: the second argument is null and the period is August 2026
 * instead of July. Compared with payslipScreenLambda, the fourth argument flips from false to true
 * and the seventh from true to false. All other arguments and callbacks are the same.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
/**
 * Компонуемый синглтон из функции [PayslipScreen] без расчётного листа.
 */
val payslipScreenEmptyLambda: @Composable () -> Unit = { 
      val summary = PayslipPeriod(
          month = 8,
          year = 2026
      )
    
    PayslipScreen (summary, null, false, true, null, false, false, null, {  } , {  } , {  } , {  } )
}
