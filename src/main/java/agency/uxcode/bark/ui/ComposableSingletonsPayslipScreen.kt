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
 * The debt figures agree: outstandingDebt 820000 is totalDebtInRubles 870000 minus initialAmount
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
          employeeId = "e1",
          employeeNameId = "Орлова Нина",
          year = 2026,
          month = 7,
          shifts = listOf(
              PayslipPart(
                  partId = "p1",
                  shiftId = "pe1",
                  logicalEntityId = "le1",
                  objectNameId = "АО «Рубеж»",
                  objectAbrId = "Офис Сургут",
                  placeCoverageId = "approved",
                  finalBeginTime = "348.00",
                  finalEndTime = "558.00",
                  billableHours = 7451600L,
                  overtimeMultiplier100PercentRate = 3000000L,
                  basePayroll = 4301600L,
                  tariffSchedule = listOf(
                      PayslipTariffLine(
                          band = "Пост на въезде",
                          fromTime = "348.00",
                          toTime = "558.00",
                          durationHH = "214.00",
                          ratePerHour = 7451600L
                      )
                  ),
                  additionalPays = listOf(
                      PayslipDeduction(
                          type = "uniform",
                          amount = 100000L
                      ),
                      PayslipDeduction(
                          type = "tickets",
                          amount = 50000L
                      )
                  )
              )
          ),
          ticketDebts = listOf(
              PayslipDebt(
                  kind = "ticket",
                  totalDebtInRubles = 870000L,
                  outstandingDebt = 820000L,
                  initialAmount = 50000L,
                  billSource = "по 500 ₽ за расчёт",
                  bill = "компенсация 5 000 ₽ применяется один раз и только на первой вахте"
              )
          ),
          advances = listOf(
              PayslipAdvance(
                  year = 2026,
                  month = 7,
                  amount = 3000000L,
                  paymentSource = "АО «Рубеж»"
              )
          )
      )
    
    PayslipScreen (summary, payslip, false, false, null, false, true, null, {  } , {  } , {  } , {  } )
}

/**
 * Passes null as the payslip, so PayslipScreen has only the August 2026 period to show. Compared
 * with the July sample, the fourth argument is true and the seventh is false.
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
