/*
 * Supplies two shared placeholder lambdas that each draw three skeleton rows, one set without
 * avatar slots and one with them.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import androidx.compose.runtime.Composable

// Loading skeletons for the member list.
internal object ComposableSingletonsChatMembersScreenKt {
    val skeletonRows: @Composable () -> Unit = {
        repeat(3) { BarkSkeletonRow(withAvatar = false) }
    }

    val skeletonRowsWithAvatar: @Composable () -> Unit = {
        repeat(3) { BarkSkeletonRow(withAvatar = true) }
    }
}
