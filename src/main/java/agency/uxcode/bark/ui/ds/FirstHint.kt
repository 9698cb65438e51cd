package agency.uxcode.bark.ui.ds

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** The hints system of the current root; null when hints are off. */
internal val LocalBarkHints = compositionLocalOf<BarkHints?> { null }

private val RING_WIDTH = 2.dp

/** Gap between the ring and the control's edge. */
val BARK_HINT_RING_PADDING = 8.dp
private val RING_RADIUS = 12.dp

/**
 * Marks a control for first-run hints: registers [hint] while it is in composition and,
 * when it is the current hint, draws a ring around the control (an outer `surface` stroke
 * and an inner `primary` stroke).
 *
 * Inert outside [ProvideBarkHints].
 */
@Composable
fun Modifier.barkHint(hint: BarkHint): Modifier {
    val hints = LocalBarkHints.current
        ?: return this
    // Keyed on hint, so a changed hint unregisters the old one before registering the new one.
    // Leaving composition unregisters it too.
    DisposableEffect(hint) {
        hints.register(hint)
        onDispose { hints.unregister(hint) }
    }
    val ready = hints.isReady()
    // choose() runs again when the hint changes or the system becomes ready, so the current hint
    // can be picked once loading finishes.
    LaunchedEffect(hint, ready) { hints.choose() }
    val isCurrent = hints.current == hint
    val primary = BarkColors.primary
    val surface = BarkColors.surface

    // The effects above run for every hinted control, so all of them stay registered and choose()
    // still runs. Only the current one draws the ring.
    if (!isCurrent) return this
    // `drawWithContent` draws the ring after the content, outside the control's bounds.
    return drawWithContent {
        drawContent()
        val w = RING_WIDTH.toPx()
        val cr = CornerRadius(RING_RADIUS.toPx())
        val pad = BARK_HINT_RING_PADDING.toPx()
        // Strokes are centred on their path, so the outer rect sits half a width further out and
        // the inner one half a width further in. With width 2 and padding 8, the surface band
        // spans 8–10 outside the control's edge and the primary band spans 6–8, meeting at the
        // padding line.
        drawRoundRect(
            color = surface,
            topLeft = Offset(-pad - w / 2f, -pad - w / 2f),
            size = Size(size.width + 2 * pad + w, size.height + 2 * pad + w),
            cornerRadius = cr,
            style = Stroke(w),
        )
        drawRoundRect(
            color = primary,
            topLeft = Offset(-pad + w / 2f, -pad + w / 2f),
            size = Size(size.width + 2 * pad - w, size.height + 2 * pad - w),
            cornerRadius = cr,
            style = Stroke(w),
        )
    }
}

/**
 * The hints overlay: shows [BarkFirstHint] for the current hint, fading it in and out.
 */
@Composable
fun BarkHintStage(modifier: Modifier = Modifier) {
    val hints = LocalBarkHints.current ?: return
    val current = hints.current
    // The last non-null hint, kept so the exit fade still shows its content.
    var frozen by remember { mutableStateOf<BarkHint?>(null) }
    val shown = current ?: frozen
    // This runs after the frame commits, so frozen trails current by a frame. That is why shown
    // reads current first.
    SideEffect { if (current != null) frozen = current }
    AnimatedVisibility(
        visible = current != null,
        modifier = modifier,
        enter = fadeIn(), exit = fadeOut(),
    ) { shown?.let { hint ->
        val understood = remember(hints) { { hints.dismiss() } }
        BarkFirstHint(hint, onUnderstood = understood)
    } }
}

/**
 * Activates the hints system around [content]: builds [BarkHints] over [memory], loads it
 * once and provides it to [barkHint] / [BarkHintStage].
 *
 * With [memory] `null` the hints are off: no [BarkHints] exists and [barkHint] is inert.
 */
@Composable
fun ProvideBarkHints(
    memory: BarkHintMemory?,
    content: @Composable () -> Unit,
) {
    // A new memory builds a new BarkHints. A null memory yields null, which leaves barkHint and
    // BarkHintStage inert.
    val hints = remember(memory) { memory?.let { BarkHints(it) } }
    // Keyed on the instance, so each new BarkHints is loaded once.
    LaunchedEffect(hints) { hints?.load() }
    CompositionLocalProvider(LocalBarkHints provides hints) { content() }
}

/**
 * First-run hint card: a heading, the hint text and a «Понятно» button.
 *
 * @param onUnderstood called when the user taps «Понятно».
 */
@Composable
fun BarkFirstHint(
    hint: BarkHint,
    modifier: Modifier = Modifier,
    onUnderstood: () -> Unit,
) {
    Column(
        modifier
            .fillMaxWidth()
            .padding(Bark.Space.screenH)
            .background(BarkColors.surface, RoundedCornerShape(Bark.Radius.dialog))
            .padding(Bark.Space.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        // Title, announced as a heading
        Text(hint.title, Modifier.semantics { heading() }, color = BarkColors.textStrong, style = BarkText.subtitle)
        // Hint text
        Text(hint.text, color = BarkColors.textSub, style = BarkText.body)
        // Single dismiss button
        BarkButton("Понятно", icon = BarkIcon.Done, onClick = onUnderstood)
    }
}
