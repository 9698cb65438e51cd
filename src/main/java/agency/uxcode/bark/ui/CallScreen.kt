/*
 * Renders the full-screen call interface from the state held by CallCenter. Each composition reads
 * the current stage, the participants and the mute, camera and loudspeaker flags, then picks a
 * single face or a conference grid, a status line and the button set for that stage. Button taps
 * launch CallCenter's suspend actions in a coroutine scope tied to this screen, except
 * dismissEnded, which is called directly. statusText turns the stage into the status line, using
 * CallFormat.duration and людей for conference counts. ParticipantGrid, PeerFace and
 * CaptionedButton are layout helpers that keep no call state of their own.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.calls.CallCenter
import agency.uxcode.bark.calls.CallEnding
import agency.uxcode.bark.calls.CallFormat
import agency.uxcode.bark.calls.CallKind
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAvatar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconButtonKind
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.движениеИдёт

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

/**
 * Full-screen call UI for every call stage: the peer's face or the conference grid, the status
 * line and the buttons that fit the current stage.
 */
@Composable
fun CallScreen(
    center: CallCenter,
    onAccept: (() -> Unit)? = null,
    onRedial: (() -> Unit)? = null,
    onOpenSettings: (() -> Unit)? = null,
) {
    // Coroutines launched from this scope are cancelled when CallScreen leaves composition, so a
    // pending accept, hangUp or toggle can be cut short if the screen is removed first.
    val scope = rememberCoroutineScope()
    val stage = center.stage

    // Only more than one participant counts as a conference; with zero or one participant the
    // single peer face is shown instead of the grid.
    val callIsConference = center.participants.size > 1
    val inCall = stage.call
    // The kind comes from the active call if there is one, otherwise from the ended stage's
    // звонок, so an ended call keeps its video or audio wording; when neither exists, CallKind.of
    // receives null.
    val kindRaw = inCall?.kind ?: (stage as? CallCenter.Stage.Ended)?.звонок?.kind
    val kind = CallKind.of(kindRaw)
    val name = center.displayName
    // A caller-supplied onAccept or onRedial replaces the default entirely, so such a callback
    // must perform the accept or redial itself; otherwise the matching suspend function on center
    // is launched in scope.
    val accept = onAccept ?: { scope.launch { center.accept() } }
    val redial = onRedial ?: { scope.launch { center.redial() } }

    Box(Modifier.fillMaxSize().background(BarkColors.cameraBackdrop)) {
        Column(
            Modifier.fillMaxSize().padding(horizontal = Bark.Space.x5).padding(top = Bark.Space.x10, bottom = Bark.Space.x8),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This spacer and the one below have equal weight, so the face and text block sits
            // midway in the space above the stage buttons.
            Spacer(Modifier.weight(1f))

            Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x6), horizontalAlignment = Alignment.CenterHorizontally) {
                // The caller id is passed as the avatar fallback only for incoming calls; outgoing
                // calls pass null, so the avatar relies on the name alone.
                if (callIsConference) ParticipantGrid(center) else PeerFace(name, callerId = if (center.isOutgoing)
                    null else stage.call?.from_user_id, ringing = stage.isRinging)

                Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = name,
                        color = BarkColors.onCamera,
                        style = BarkText.title,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The status line is drawn at 0.65 alpha so it reads as secondary to the name
                    // above it.
                    Text(
                        text = statusText(center, kind = kind, isConference = callIsConference),
                        color = BarkColors.onCamera.copy(alpha = 0.65f),
                        style = BarkText.value,
                    )
                    // A problem, when present, appears under the status line in every stage,
                    // including Idle and Ended.
                    center.problem?.let { problem ->
                        Text(
                            text = problem.text,
                            color = BarkColors.onCamera.copy(alpha = 0.85f),
                            style = BarkText.caption,
                            textAlign = TextAlign.Center,
                        )
                        // The settings button is shown only when there is a callback to open them.
                        if (problem.opensSettings && onOpenSettings != null) {
                            BarkButton(
                                "Открыть настройки",
                                kind = BarkButtonKind.Primary,
                                onClick = onOpenSettings,
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.weight(1f))

            // The stage alone decides the button set; Idle shows no buttons at all, leaving only
            // the face and text.
            when (stage) {
                is CallCenter.Stage.Incoming -> {
                    // SpaceBetween pins decline to the left edge and accept to the right, with the
                    // horizontal padding keeping both away from the screen edges.
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = Bark.Space.x6),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Declining is launched on center directly; unlike accept, it has no
                        // caller override.
                        CaptionedButton("Отклонить") {
                            BarkIconButton(
                                BarkIcon.Cancel,
                                contentDescription = "Отклонить",
                                kind = BarkIconButtonKind.Danger,
                                size = Bark.Hit.confirm,
                            ) { scope.launch { center.decline() } }
                        }
                        CaptionedButton("Принять") {
                            // accept is either the caller's onAccept or the default launch of
                            // center.accept, chosen once at the top of CallScreen.
                            BarkIconButton(
                                BarkIcon.Phone,
                                contentDescription = "Принять",
                                kind = BarkIconButtonKind.Accept,
                                size = Bark.Hit.confirm,
                                onClick = { accept() },
                            )
                        }
                    }
                }

                is CallCenter.Stage.Outgoing -> CaptionedButton("Отменить") {
                    // Cancelling an outgoing call uses the same hangUp as ending a live one.
                    BarkIconButton(
                        BarkIcon.Cancel,
                        contentDescription = "Отменить вызов",
                        kind = BarkIconButtonKind.Danger,
                        size = Bark.Hit.confirm,
                    ) { scope.launch { center.hangUp() } }
                }

                is CallCenter.Stage.Connecting, is CallCenter.Stage.Live -> Column(
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.x8),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each control has weight 1f, so a video call splits the row into three equal
                    // cells and an audio call into two.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The caption states the current state while the content description names
                        // the action a tap performs; for example, when muted the caption reads
                        // "Микрофон выключен" and the description "Включить микрофон", and the Dim
                        // kind marks the off state.
                        CaptionedButton(if (center.isMuted) "Микрофон выключен" else "Микрофон включён", Modifier.weight(1f)) {
                            BarkIconButton(
                                icon = if (center.isMuted) BarkIcon.MicOff else BarkIcon.Mic,
                                contentDescription = if (center.isMuted) "Включить микрофон" else "Выключить микрофон",
                                kind = if (center.isMuted) BarkIconButtonKind.Dim else BarkIconButtonKind.Surface,
                                size = Bark.Hit.row,
                            ) { scope.launch { center.toggleMute() } }
                        }

                        // The camera toggle appears only when the call kind resolved to VIDEO; a
                        // null or other kind hides it.
                        if (kind == CallKind.VIDEO) {
                            CaptionedButton(if (center.isCameraOn) "Камера включена" else "Камера выключена", Modifier.weight(1f)) {
                                BarkIconButton(
                                    icon = if (center.isCameraOn) BarkIcon.VideoCall else BarkIcon.VideoCallOff,
                                    contentDescription = if (center.isCameraOn) "Выключить камеру" else "Включить камеру",
                                    kind = if (center.isCameraOn) BarkIconButtonKind.Surface else BarkIconButtonKind.Dim,
                                    size = Bark.Hit.row,
                                ) { scope.launch { center.toggleCamera() } }
                            }
                        }

                        // The speaker icon never changes; only the button kind and the texts show
                        // whether loudspeaker is on.
                        CaptionedButton(if (center.isLoudspeaker) "Громкая связь" else "В трубку", Modifier.weight(1f)) {
                            BarkIconButton(
                                icon = BarkIcon.Speaker,
                                contentDescription = if (center.isLoudspeaker) "Убрать громкую связь" else "Громкая связь",
                                kind = if (center.isLoudspeaker) BarkIconButtonKind.Surface else BarkIconButtonKind.Dim,
                                size = Bark.Hit.row,
                            ) { scope.launch { center.toggleLoudspeaker() } }
                        }
                    }

                    // Hanging up sits on its own row below the controls, spaced x8 apart, and is
                    // offered in both Connecting and Live.
                    CaptionedButton("Завершить") {
                        BarkIconButton(
                            BarkIcon.Cancel,
                            contentDescription = "Положить трубку",
                            kind = BarkIconButtonKind.Danger,
                            size = Bark.Hit.confirm,
                        ) { scope.launch { center.hangUp() } }
                    }
                }

                is CallCenter.Stage.Ended -> Column(
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // An outgoing call that was not answered or failed can be redialled.
                    if (stage.outgoing && (stage.reason == CallEnding.UNANSWERED || stage.reason == CallEnding.FAILED)) {
                        // Only an outgoing call that ended unanswered or failed gets a primary
                        // redial button, with close demoted to a ghost button beneath it.
                        BarkButton("Перезвонить", kind = BarkButtonKind.Primary, size = BarkButtonSize.Large, onClick = { redial() })
                        BarkButton("Закрыть", kind = BarkButtonKind.Ghost, size = BarkButtonSize.Large, onClick = { center.dismissEnded() })
                    } else {
                        // dismissEnded is called directly rather than launched, so it runs
                        // synchronously on the click.
                        BarkButton("Закрыть", kind = BarkButtonKind.Primary, size = BarkButtonSize.Large, onClick = { center.dismissEnded() })
                    }
                }

                CallCenter.Stage.Idle -> Unit
            }
        }
    }
}

/** Conference participants in rows of three, with speaking and muted marks. */
@Composable
private fun ParticipantGrid(center: CallCenter) {
    // chunked splits participants into rows of at most three; for example, seven participants give
    // rows of 3, 3 and 1.
    val columns = 3
    val rows = center.participants.chunked(columns)
    Column(
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x5),
        horizontalAlignment = Alignment.Start,
    ) {
        rows.forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { participant ->
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Bark.Space.x2), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The Box stacks avatar, speaking ring and mute badge in that order, so
                        // each later layer draws over the earlier ones.
                        Box(contentAlignment = Alignment.Center) {
                            BarkAvatar(
                                name = participant.name,
                                fallback = participant.id,
                                size = roomAvatarSize,
                            )
                            // The speaking ring has the avatar's own size, so its 3 dp border
                            // traces the avatar's edge.
                            if (participant.isSpeaking) {
                                Box(
                                    Modifier
                                        .size(roomAvatarSize)
                                        .border(3.dp, BarkColors.accept, CircleShape),
                                )
                            }
                            if (participant.isMuted) {
                                // The box is first sized to the avatar, then wrapContentSize moves
                                // the small clipped circle to its bottom-right corner; the
                                // backdrop fill separates the badge from the avatar beneath.
                                Box(
                                    Modifier
                                        .size(roomAvatarSize)
                                        .wrapContentSize(Alignment.BottomEnd)
                                        .clip(CircleShape)
                                        .background(BarkColors.cameraBackdrop)
                                        .padding(Bark.Space.x1),
                                ) {
                                    BarkIconView(
                                        icon = BarkIcon.MicOff,
                                        size = BarkIconSize.Inline,
                                        tint = BarkColors.onCamera,
                                    )
                                }
                            }
                        }
                        Text(
                            text = participant.name,
                            color = BarkColors.onCamera.copy(alpha = 0.8f),
                            style = BarkText.caption,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Keep cells the same width when the last row is not full.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** The other party's face, with a ring that pulses while the call is ringing. */
@Composable
private fun PeerFace(name: String, callerId: String?, ringing: Boolean) {
    // The pulsing ring is drawn only while ringing and while движениеИдёт() returns true;
    // otherwise only the static avatar is shown.
    val motionAllowed = движениеИдёт()
    Box(contentAlignment = Alignment.Center) {
        if (ringing && motionAllowed) {
            // The transition is created inside the branch, so it runs only while the ring is shown
            // and stops when ringing ends.
            val transition = rememberInfiniteTransition(label = "гудки")
            // phase climbs linearly from 0 to 1 over 1800 ms and then jumps back to 0, so each
            // pulse starts fresh.
            val phase by transition.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(1_800, easing = LinearEasing)),
                label = "кольцо",
            )
            // The ring grows from 160 dp to 216 dp (160 × 1.35) as it fades to invisible; at phase
            // 0.5 it is 188 dp wide at alpha 0.5. It is drawn before the avatar, so the avatar
            // covers its centre.
            Box(
                Modifier
                    .size(callAvatarSize * (1f + 0.35f * phase))
                    .alpha(1f - phase)
                    .border(2.dp, BarkColors.onCamera.copy(alpha = 0.2f), CircleShape),
            )
        }
        // For outgoing calls the fallback is null, because CallScreen passes no caller id then.
        BarkAvatar(
            name = name,
            fallback = callerId,
            size = callAvatarSize,
        )
    }
}

/**
 * Stacks a button above a faded caption; the modifier parameter lets the control row give each
 * cell weight 1f.
 */
@Composable
private fun CaptionedButton(title: String, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Bark.Space.x2), horizontalAlignment = Alignment.CenterHorizontally) {
        content()
        Text(title, color = BarkColors.onCamera.copy(alpha = 0.7f), style = BarkText.caption, textAlign = TextAlign.Center)
    }
}

/**
 * Worked case: a Live conference of three shows the formatted duration, then " · 3 человека"; a
 * one-to-one live call shows the duration alone.
 */
private fun statusText(center: CallCenter, kind: CallKind?, isConference: Boolean): String = when (val stage = center.stage) {
    // Idle yields an empty string, so the status Text still takes its place in the layout but
    // shows nothing.
    CallCenter.Stage.Idle -> ""
    is CallCenter.Stage.Outgoing -> if (kind == CallKind.VIDEO) "Видеовызов" else "Вызываю"
    is CallCenter.Stage.Incoming -> if (kind == CallKind.VIDEO) "Входящий видеозвонок" else "Входящий звонок"
    is CallCenter.Stage.Connecting -> "Соединяю"
    is CallCenter.Stage.Live -> {
        val duration = CallFormat.duration(center.seconds)
        if (isConference) "$duration · ${людей(center.participants.size)}" else duration
    }
    is CallCenter.Stage.Ended -> {
        // The length is appended only to a normally finished call that lasted at least one second;
        // every other ending shows just its reason words.
        if (stage.reason == CallEnding.FINISHED && stage.seconds > 0) {
            "${stage.reason.words} · ${CallFormat.duration(stage.seconds)}"
        } else {
            stage.reason.words
        }
    }
}

/** "3 человека" / "5 человек": the count with the matching word form. */
fun людей(count: Int): String {
    // The word form depends on the last digit and the last two digits: 21 gives n 1 and hundred
    // 21, so "человек"; 23 gives "человека"; 12 falls in 11..14, so "человек".
    val n = count % 10
    val hundred = count % 100
    val word = when {
        n == 1 && hundred != 11 -> "человек"
        n in 2..4 && hundred !in 11..14 -> "человека"
        else -> "человек"
    }
    return "$count $word"
}

/**
 * The peer avatar at 160 dp is also the base size that the ringing pulse scales from; grid avatars
 * use the smaller 88 dp so that three fit across a row.
 */
private val callAvatarSize = 160.dp
private val roomAvatarSize = 88.dp
