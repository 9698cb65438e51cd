/*
 * Builds a fixed one-person payout list for August 2026 and renders PayoutsScreen with it. Every
 * other argument is false, null or an empty lambda, so the screen shows the data but no input has
 * any effect.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.PendingPayout
import agency.uxcode.bark.money.PendingPayoutPart
import agency.uxcode.bark.money.PendingPayouts

import androidx.compose.runtime.Composable

/**
 * The sample stays self-consistent: total_amount, the single item's amount and that item's single
 * part are all 3313100, so summing parts or items gives the same figure as total_amount.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
/**
 * Компонуемый синглтон из функции [PayoutsScreen].
 */
val payoutsScreenLambda: @Composable () -> Unit = { 
      val payouts = PendingPayouts(
          period_month = 8,
          period_year = 2026,
          period_title = "Август 2026",
          items = listOf(
              PendingPayout(
                  employee_id = "1",
                  employee_name = "Смирнова Анна",
                  amount = 3313100L,
                  method = "card",
                  bank_name = "Сбербанк",
                  last4 = "5678",
                  parts = listOf(
                      PendingPayoutPart(
                          payroll_employee_id = "p1",
                          amount = 3313100L
                      )
                  )
              )
          ),
          total_amount = 3313100L
      )
    
    PayoutsScreen (payouts, false, false, null, null, null, false, null, null, {  } , { _: PendingPayout, _: String, _: String? ->  } , {  } , {  } , {  } )
}
