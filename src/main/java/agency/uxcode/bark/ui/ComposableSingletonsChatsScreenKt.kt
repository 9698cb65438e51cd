/*
 * Provides the loading card and trailing spacer for a lazy list.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Composable lambdas hoisted into a singleton so they are created only once.
internal object ComposableSingletonsChatsScreenKt {
    val skeletonRows: @Composable () -> Unit = {
        repeat(4) { BarkSkeletonRow(withAvatar = false) }
    }

    /**
     * Reuses skeletonRows as the card body, so changing the row count there changes this card too.
     */
    val skeletonCard: @Composable LazyItemScope.() -> Unit = {
        BarkCard(content = skeletonRows)
    }

    /**
     * Height is one row hit target plus Bark.Space.x8, leaving room to scroll past the last item.
     */
    val bottomSpace: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(Bark.Hit.row + Bark.Space.x8))
    }
}
