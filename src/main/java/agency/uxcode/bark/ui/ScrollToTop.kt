package agency.uxcode.bark.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * Returns only after the animated scroll completes or is cancelled.
 */
internal suspend fun scrollToTop(
    listState: LazyListState
) {
    // Scroll back to the first item
    listState.animateScrollToItem(0)
}
