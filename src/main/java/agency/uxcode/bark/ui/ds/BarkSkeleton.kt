/*
 * Draws grey placeholders while content loads: a single rounded bar, and a row of two bars with an
 * optional avatar circle. Row bar widths cycle through three fractions by index, so consecutive
 * rows look different.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Заглушка на месте ещё не приехавшего содержимого: серая плашка высотой [height]. */
@Composable
fun BarkSkeleton(
    modifier: Modifier = Modifier,
    height: Dp = Bark.Space.x4,
) {
    // Width comes only from the modifier; without one, the empty Box measures zero wide and
    // nothing shows.
    Box(modifier.height(height).background(BarkColors.plate, RoundedCornerShape(Bark.Radius.chip)))
}

/**
 * Заглушка строки списка: две полосы (и кружок аватара, если [withAvatar]). Длина полос зависит от
 * [index], чтобы соседние строки не были одинаковыми.
 */
@Composable
fun BarkSkeletonRow(
    modifier: Modifier = Modifier,
    index: Int = 0,
    withAvatar: Boolean = false,
) {
    // floorMod keeps any index, negative ones too, inside 0..2: index 4 picks 0.54 and index -1
    // picks 0.64.
    val доля = ДОЛИ_ПОЛОС[Math.floorMod(index, ДОЛИ_ПОЛОС.size)]
    Row(
        modifier = modifier.fillMaxWidth().heightIn(min = Bark.Hit.row),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (withAvatar) Box(Modifier.size(Bark.Space.x10).background(BarkColors.plate, CircleShape))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            BarkSkeleton(Modifier.fillMaxWidth(доля))
            // The second bar is 60% of the first: with 0.72 it spans 0.432 of the column width.
            BarkSkeleton(Modifier.fillMaxWidth(доля * 0.6f), height = Bark.Space.x3)
        }
    }
}

private val ДОЛИ_ПОЛОС = floatArrayOf(0.72f, 0.54f, 0.64f)
