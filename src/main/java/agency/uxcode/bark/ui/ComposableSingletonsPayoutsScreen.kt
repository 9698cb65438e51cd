package agency.uxcode.bark.ui

import agency.uxcode.bark.money.PendingPayout
import agency.uxcode.bark.money.PendingPayoutPart
import agency.uxcode.bark.money.PendingPayouts

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
/**
 * Компонуемый синглтон из функции [PayoutsScreen].
 */
val payoutsScreenLambda: @Composable () -> Unit = { 
      val payouts = PendingPayouts(
          month = 8,
          year = 2026,
          monthLabel = "Август 2026",
          employees = listOf(
              PendingPayout(
                  employeeId = "1",
                  objectNameId = "Смирнова Анна",
                  totalPayout = 3313100L,
                  payoutChannel = "card",
                  bankName = "Сбербанк",
                  accountLast4 = "5678",
                  objectBreakdown = listOf(
                      PendingPayoutPart(
                          partId = "p1",
                          earnedPayout = 3313100L
                      )
                  )
              )
          ),
          grandTotal = 3313100L,
          todoCount = 1
      )
    
    PayoutsScreen (payouts, false, false, null, null, null, false, null, null, {  } , { _: PendingPayout, _: String, _: String? ->  } , {  } , {  } , {  } )
}
