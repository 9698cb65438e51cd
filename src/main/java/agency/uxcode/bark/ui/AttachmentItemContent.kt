/*
 * Adds one item per byte array in кадры to a lazy list, decoding each into a bitmap shown as a
 * cropped, rounded thumbnail. The entry whose index equals выбран gets the focus stroke in the
 * primary colour, and every other entry gets the hairline stroke. Tapping a thumbnail passes its
 * index to onChoose. A cancel badge passes the index to onRemove, and it appears only when
 * onRemove is non-null and there are at least two entries.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView

import android.graphics.BitmapFactory

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * As a LazyListScope extension it must be called inside a lazy list's content block. Compose lazy
 * lists reject duplicate keys, so key must return a distinct value for each index and bytes pair.
 */
fun LazyListScope.AttachmentItemContent(
    кадры: List<ByteArray>,
    выбран: Int,
    key: (Int, ByteArray) -> Any,
    onChoose: (Int) -> Unit,
    onRemove: ((Int) -> Unit)?,
) {
    // remember compares ByteArray keys by identity, so a slot decodes again only when a different
    // array object arrives, not when the same array's contents change.
    itemsIndexed(items = кадры, key = key) { номер, байты ->
        val bitmap = remember(байты) { BitmapFactory.decodeByteArray(байты, 0, байты.size) }
        // The outer Box stacks the remove badge over the thumbnail, and align(TopEnd) positions it
        // in the corner.
        Box {
            Box(
                modifier = Modifier
                    .size(Bark.Hit.min)
                    .clip(RoundedCornerShape(Bark.Radius.control))
                    .background(BarkColors.surface)
                    .border(
                        width = if (номер == выбран) Bark.Stroke.focus else Bark.Stroke.hairline,
                        color = if (номер == выбран) BarkColors.primary else BarkColors.stroke,
                        shape = RoundedCornerShape(Bark.Radius.control),
                    )
                    .clickable { onChoose(номер) },
                contentAlignment = Alignment.Center,
            ) {
                // decodeByteArray returns null for bytes it cannot decode, and the tile then stays
                // an empty bordered surface that still responds to taps.
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "Снимок ${номер + 1} из ${кадры.size}",
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(Bark.Radius.control)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // Удалить снимок можно, только если их два и более: единственный кадр остаётся.
            if (кадры.size > 1 && onRemove != null) {
                // clickable comes before padding, so the tap area includes the padded space around
                // the icon.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .clip(CircleShape)
                        .background(BarkColors.overlay)
                        .clickable { onRemove(номер) }
                        .padding(Bark.Space.x1),
                    contentAlignment = Alignment.Center,
                ) { BarkIconView(BarkIcon.Cancel, size = BarkIconSize.Inline, tint = BarkColors.onCamera) }
            }
        }
    }
}
