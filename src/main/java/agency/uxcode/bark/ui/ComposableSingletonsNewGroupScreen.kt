/*
 * Holds one fixed composable lambda that draws four BarkSkeletonRow placeholders, passing each its
 * index from 0 through 3.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.StabilityInferred

@Suppress("ktlint:standard:function-naming")
@StabilityInferred(parameters = 0)
internal object ComposableSingletonsNewGroupScreen {
    val skeletonRows: @Composable () -> Unit = {
        repeat(4) { BarkSkeletonRow(index = it) }
    }
}
