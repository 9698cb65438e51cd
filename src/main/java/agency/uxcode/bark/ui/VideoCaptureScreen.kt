/*
 * Builds two full-screen Compose layers: one records a clip through VideoCamera and passes its
 * bytes to the caller, and the other plays a recorded file back. Both use the same frame, which is
 * square and clipped to a circle when isNote is true, and otherwise a 3:4 box with rounded
 * corners. In the capture layer, the preview factory starts the camera, the first tap records, the
 * second tap stops and delivers the clip, and leaving composition releases the camera. Three
 * remembered flags drive the flow, and a non-null error message replaces the whole preview with an
 * empty state.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.capture.VideoCamera
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkText

import android.widget.VideoView

import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView

import java.io.File
import kotlinx.coroutines.launch

/** Пропорции показываемого кадра (ширина к высоте) для обычного видео. */
private const val КАДР = 3f / 4f

/**
 * Камерный слой записи видео; сама камера — в [VideoCamera]. При [isNote] кадр квадратный
 * и обрезан кругом (видеокружок). Первое нажатие начинает запись, второе — отправляет её.
 */
@Composable
fun VideoCaptureScreen(
    isNote: Boolean,
    onRecorded: (ByteArray) -> Unit,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // The camera is remembered, so each time this screen enters composition it creates one
    // instance that survives recompositions. Its output directory sits under the app cache.
    val camera = remember { VideoCamera(context, File(context.cacheDir, "BarkOutbox/video")) }
    // This flag decides the button label, caption and icon, and which branch a tap takes.
    var isRecording by remember { mutableStateOf(false) }
    // Nothing here sets this back to null, so once an error shows, the only way out is the Back
    // action, which calls onCancel.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // This is remembered state rather than a local so the start guard outlives recompositions.
    var cameraStarted by remember { mutableStateOf(false) }

    // Камера освобождается при уходе с экрана.
    DisposableEffect(Unit) { onDispose { camera.release() } }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BarkColors.cameraBackdrop,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = if (isNote) "Видеокружок" else "Видео",
                style = BarkText.title,
                color = BarkColors.onCamera,
            )
            // When the error branch is taken, the preview AndroidView leaves composition. The
            // record and cancel controls are hidden with it.
            if (errorMessage != null) {
                BarkEmptyState(
                    title = "Снять не вышло",
                    body = errorMessage.orEmpty(),
                    actionLabel = "Назад",
                    onAction = onCancel,
                )
            } else {
                // For example, at a width of 360 dp a note frame is 360 by 360 and clipped to a
                // circle, while a regular frame has a height of 360 / 0.75 = 480 dp.
                val frame = Modifier.fillMaxWidth()
                    .aspectRatio(if (isNote) 1f else КАДР)
                    .clip(if (isNote) CircleShape else RoundedCornerShape(Bark.Radius.card))
                Box(modifier = frame, contentAlignment = Alignment.Center) {
                    // Камера запускается только один раз, при первом создании превью.
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { ctx ->
                            PreviewView(ctx).apply {
                                // The flag is set before start is called, so a repeated factory
                                // call skips starting even if the first start failed.
                                if (!cameraStarted) {
                                    cameraStarted = true
                                    // The camera gets the lifecycle owner and this PreviewView as
                                    // its output. A false result sets the error message, which
                                    // swaps the preview for the empty state on the next
                                    // recomposition.
                                    val ok = camera.start(owner, this, isNote)
                                    if (!ok) errorMessage =
                                        "Камера не открылась. Возможно, ею занят другой экран — закройте его и попробуйте снова."
                                }
                            }
                        },
                    )
                }
                Text(
                    text = if (isRecording) "Идёт запись. Нажмите ещё раз, чтобы отправить."
                        else "Нажмите и говорите. Второе нажатие отправит.",
                    style = BarkText.caption,
                    color = BarkColors.onCamera,
                )
                BarkButton(
                    text = if (isRecording) "Отправить" else "Записать",
                    onClick = {
                        if (isRecording) {
                            // The flag is cleared before stopping, so the button and caption
                            // switch back to the idle text at once, while the stop itself runs in
                            // the composition's coroutine scope.
                            isRecording = false
                            scope.launch {
                                // A null result means no clip came back. In that case the user
                                // sees an error instead of a callback.
                                val recorded = camera.stop()
                                if (recorded == null) {
                                    errorMessage =
                                        "Записать не успело. Нажмите и говорите, потом нажмите ещё раз."
                                } else {
                                    // The whole file is read into memory before the callback, and
                                    // it is deleted only after onRecorded returns.
                                    onRecorded(recorded.file.readBytes())
                                    recorded.file.delete()
                                }
                            }
                        } else {
                            // This is the first tap. A false return leaves isRecording false and
                            // sets the error message.
                            isRecording = camera.record()
                            // record() возвращает true, если запись началась.
                            if (!isRecording) errorMessage =
                                "Записать не вышло: камера или микрофон заняты. Попробуйте через минуту."
                        }
                    },
                    size = BarkButtonSize.Large,
                    modifier = Modifier.fillMaxWidth(),
                    icon = if (isRecording) BarkIcon.Send else BarkIcon.Report,
                )
                // The camera is cancelled first and then control goes back to the caller. The
                // dispose handler still releases the camera afterwards.
                BarkLinkButton(text = "Отмена", onClick = { camera.cancel(); onCancel() })
            }
        }
    }
}

/**
 * Слой воспроизведения отснятого видео (обычное или видеокружок). Видеокружок воспроизводится
 * по кругу.
 */
@Composable
fun VideoPlayerLayer(file: File, isNote: Boolean, onClose: () -> Unit) {
    // Uses the same backdrop, padding and frame as the capture screen, but centres its children
    // horizontally.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BarkColors.cameraBackdrop,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val frame = Modifier.fillMaxWidth()
                .aspectRatio(if (isNote) 1f else КАДР)
                .clip(if (isNote) CircleShape else RoundedCornerShape(Bark.Radius.card))
            Box(modifier = frame) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { ctx ->
                        VideoView(ctx).apply {
                            // The factory runs only when the view is created, and there is no
                            // update block. A different file passed on a later recomposition
                            // therefore does not reload the view.
                            setVideoPath(file.absolutePath)
                            // Looping is set once the player is prepared. A video note repeats,
                            // while a regular video plays once and stops.
                            setOnPreparedListener { mp -> mp.isLooping = isNote }
                            // Playback is requested straight away, and VideoView begins once the
                            // source is prepared.
                            start()
                        }
                    },
                )
            }
            // Closing only calls onClose. Removing this layer from composition is what takes the
            // VideoView away.
            BarkButton(
                text = "Закрыть",
                onClick = onClose,
                kind = BarkButtonKind.Stroke,
                size = BarkButtonSize.Large,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
