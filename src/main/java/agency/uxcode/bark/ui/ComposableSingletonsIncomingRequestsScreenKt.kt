/*
 * Provides one composable lambda that renders IncomingRequestsScreen with a single hard-coded
 * CashRequest. It passes empty maps in the second and third slots and empty lambdas in the last
 * three, one of which ignores its two parameters.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.CashRequest
import androidx.compose.runtime.Composable

/**
 * Singleton composable lambdas used by [IncomingRequestsScreen] in
 * IncomingRequestsScreen.kt.
 */
internal object ComposableSingletonsIncomingRequestsScreenKt {
  internal val oneRequest: @Composable () -> Unit =
      @Composable {
    // Most optional fields of the request stay null or false. It sets an amount of 500000 and the
    // status string "pending".
    val list: List<CashRequest> = listOf<CashRequest>(
          CashRequest(
              "1",
              null,
              "Орлова Т.",
              null,
              "Офис Сургут",
              null,
              null,
              "Топливо",
              null,
              500000,
              "солярка на неделю, до пятницы не дотянем",
              "pending",null,null,null, false,
            )
        )
    IncomingRequestsScreen(
        list,
        emptyMap(),
        emptyMap(),
        false,
        null,
        null,
        null,
        {},
        { _, _ -> },
        {},
    )
  }
}
