/*
 * Draws one lazy-list row by looking up the message at the given position and passing it to
 * Реплика.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.hiring.AvitoMessage
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AvitoMessageItemContent(
    private val items: List<AvitoMessage>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, position: Int) {
        // The scope is not used, and position must lie within items.
        Реплика(items[position])
    }
}
