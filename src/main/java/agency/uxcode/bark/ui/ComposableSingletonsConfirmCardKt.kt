/*
 * Holds three fixed composable lambdas, and each one renders ConfirmCard once with hard-coded
 * sample values passed by position. Besides the text and amount, they differ in a few slots.
 * baseline passes null in the eighth and tenth slots. withWarning puts a text in the eighth.
 * againstDuplicate puts a DuplicateInfo in the tenth and passes null in the twelfth instead of an
 * empty lambda.
 */
package agency.uxcode.bark.ui

import androidx.compose.runtime.Composable

/**
 * Singleton composable lambdas used by [ConfirmCard] in ConfirmCard.kt.
 */
internal object ComposableSingletonsConfirmCardKt {
  internal val baseline: @Composable () -> Unit =
      @Composable {
    val totalMinor: Long? = 290500
    ConfirmCard(
        "АЗС",
        totalMinor,
        "сегодня 21:16",
        "Топливо",
        {},
        {},
        {},
        null,
        null,
        null,
        false,
        {},
        null,
        null,
    )
  }

  internal val withWarning: @Composable () -> Unit =
      @Composable {
    val totalMinor: Long? = 364000
    ConfirmCard(
        "Форменная куртка",
        totalMinor,
        "сегодня 12:40",
        "Форма",
        {},
        {},
        {},
        "станет вашим долгом и будет удерживаться из зарплаты",
        null,
        null,
        false,
        {},
        null,
        null,
    )
  }

  internal val againstDuplicate: @Composable () -> Unit =
      @Composable {
    // The duplicate carries the same title "АЗС" and the same amount, 290500, as the card built
    // below it.
    val duplicateInfo: DuplicateInfo = DuplicateInfo("вчера в 21:16", "АЗС", 290500)
    val totalMinor: Long? = 290500
    ConfirmCard(
        "АЗС",
        totalMinor,
        "сегодня 21:16",
        "Топливо",
        {},
        {},
        {},
        null,
        null,
        duplicateInfo,
        false,
        null,
        null,
        null,
    )
  }
}
