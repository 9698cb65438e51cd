package agency.uxcode.bark.ui

import agency.uxcode.bark.shift.PresenceSummary

import androidx.compose.runtime.Composable

/**
 * Renders PresenceSummaryScreen for one fixed row. The period label is passed as a finished
 * string, not a month and year, and all callbacks do nothing.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
/**
 * Компонуемый синглтон из функции [PresenceSummaryScreen].
 */
val presenceSummaryScreenLambda: @Composable () -> Unit = { 
      val list = listOf(
          PresenceSummary(
              shiftId = "s1",
              shiftNameId = "Новый Уренгой, промплощадка",
              objectId = "p1",
              objectNameId = "Пост 2",
              shiftDays = 21,
              totalHoursByDay = "504.00",
              totalPersonHours = 34,
              totalTickets = 31,
              totalRubles = 96
          )
      )
    
    PresenceSummaryScreen ("август 2026", list, null, {  } , {  } , {  } )
}
