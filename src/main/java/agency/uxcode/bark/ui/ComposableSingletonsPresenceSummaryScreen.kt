/*
 * Renders PresenceSummaryScreen with a one-row monthly summary for a single post and empty
 * callbacks.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.shift.PresenceSummary

import androidx.compose.runtime.Composable

/**
 * The period reaches the screen only as the text label. The row's figures are consistent:
 * hours_fact 504.00 equals 21 shifts times 24, and 31 of 34 requested checks are confirmed.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
/**
 * Компонуемый синглтон из функции [PresenceSummaryScreen].
 */
val presenceSummaryScreenLambda: @Composable () -> Unit = { 
      val list = listOf(
          PresenceSummary(
              site_id = "s1",
              site_name = "Новый Уренгой, промплощадка",
              post_id = "p1",
              post_name = "Пост 2",
              shifts = 21,
              hours_fact = "504.00",
              checks_requested = 34,
              checks_confirmed = 31,
              patrols = 96
          )
      )
    
    PresenceSummaryScreen ("август 2026", list, null, {  } , {  } , {  } )
}
