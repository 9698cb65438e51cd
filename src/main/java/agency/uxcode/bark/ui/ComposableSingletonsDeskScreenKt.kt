/*
 * Provides one composable lambda that renders DeskScreen with a list of a single hard-coded
 * AccountablePerson. The other arguments are fixed and passed by position, with empty lambdas in
 * five slots and null in the last four.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.AccountableBalance
import agency.uxcode.bark.money.AccountablePerson
import androidx.compose.runtime.Composable

/**
 * Singleton composable lambdas used by [DeskScreen] in DeskScreen.kt.
 */
internal object ComposableSingletonsDeskScreenKt {
  internal val onePerson: @Composable () -> Unit =
      @Composable {
    // The balance repeats 6676800 in its first, sixth and seventh fields and has zeros in the
    // others, so those three figures match for the only person in the list.
    val list: List<AccountablePerson> = listOf(
          AccountablePerson(
              "1",
              null,
              "Соколов Андрей",
              "field",
              AccountableBalance(
                    6676800,
                    0,
                    0,
                    0,
                    0,
                    6676800,
                    6676800,
                    0,
                    0,
                    false,
                    "на руках",
                  ),
              null,
              true,
              40,
            ),
        )
    DeskScreen(
        list,
        false,
        null,
        "age",
        4,
        12,
        null,
        true,
        true,
        false,
        {},
        {},
        {},
        {},
        {},
        null,
        null,
        null,
        null,
    )
  }
}
