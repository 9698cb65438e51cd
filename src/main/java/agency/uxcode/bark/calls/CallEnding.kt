/*
 * Lists the ways a call can end, each paired with a phrase for display.
 */
package agency.uxcode.bark.calls

enum class CallEnding(val words: String) {
  FINISHED("Звонок закончился"),

  UNANSWERED("Не ответили"),

  MISSED("Пропущенный звонок"),

  DECLINED("Звонок отклонён"),

  FAILED("Звонок не состоялся")
}
