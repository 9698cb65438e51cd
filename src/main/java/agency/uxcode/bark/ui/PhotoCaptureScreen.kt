/*
 * Full-screen receipt capture in Compose: a shot is taken through a ReceiptCamera or read from the
 * system photo picker, and either path hands byte arrays to onCaptured. Screen state lives in
 * remembered values: camera permission (access), the camera instance, torch flags, the in-flight
 * shot flag and one error message. The camera instance exists only after the preview view is
 * built, which happens only once access is READY, so a shot taken earlier finds no camera and
 * shows the failure message. Picker URIs go through изГалереи, which reads them with
 * кадрыИзГалереи and reports unreadable ones through the same failure message.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.capture.CameraAccess
import agency.uxcode.bark.capture.CameraAvailability
import agency.uxcode.bark.capture.ReceiptCamera
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconButtonKind
import agency.uxcode.bark.ui.ds.BarkText

import android.Manifest
import android.net.Uri

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch

/**
 * Полноэкранная съёмка чеков.
 *
 * «Из галереи» — через системный пикер. При [ставитВремя] в снимок передаётся
 * время съёмки.
 */
@Composable
fun PhotoCaptureScreen(
    // Кадры из галереи отдаются все сразу.
    onCaptured: (List<ByteArray>) -> Unit,
    ставитВремя: Boolean,
    maxCount: Int = 1,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    // Превью камеры показывается только при выданном разрешении.
    val access = remember { mutableStateOf(CameraAccess.current(context, false)) }
    // The result callback only ever sets READY or DENIED, and either value recomposes the screen
    // to add or remove the preview.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        access.value = if (granted) CameraAvailability.READY else CameraAvailability.DENIED
    }
    // Keyed on Unit, this runs once while the screen stays composed, and it asks only when access
    // is NOT_ASKED. While that request is open, whyBlocked returns null, so the Снять button is
    // already shown.
    LaunchedEffect(Unit) {
        if (access.value == CameraAvailability.NOT_ASKED) permission.launch(Manifest.permission.CAMERA)
    }

    // Filled in by the AndroidView factory below and read by takeShot when the shot runs.
    val camera = remember { mutableStateOf<ReceiptCamera?>(null) }
    // Кнопка фонарика появляется, только когда камера сообщила, что он есть.
    val torchAvailable = remember { mutableStateOf(false) }
    // Read inside the AndroidView update lambda, so flipping it recomposes and update passes the
    // new value to setTorch.
    val torchOn = remember { mutableStateOf(false) }

    // A gallery error is stored and shown even while the camera is blocked, under the
    // whyBlocked hint. The next shot clears it.
    var failure by remember { mutableStateOf<String?>(null) }
    // Blocks a second shot while one is in flight and drives the button's loading state.
    val capturing = remember { mutableStateOf(false) }

    // Rebuilt when scope, ставитВремя or onCaptured change, so a shot always uses their current
    // values. camera and capturing are State objects read when the shot runs, not captured.
    val takeShot = remember(scope, ставитВремя, onCaptured) {
        {
            if (!capturing.value) {
                capturing.value = true
                failure = null
                scope.launch {
                    // A timestamp is passed only when ставитВремя is true. A null camera or a null
                    // result both lead to the failure message below.
                    val photo = camera.value?.takePhoto(if (ставитВремя) System.currentTimeMillis() else null)
                    capturing.value = false
                    // Кадра нет — показываем сообщение вместо пустого снимка.
                    if (photo == null) failure = "Кадр не получился. Нажмите «Снять» ещё раз."
                    else onCaptured(listOf(photo))
                }
            }
        }
    }

    // The single picker returns null on cancel, and that case is dropped here without touching
    // failure.
    val onPicked = remember(context, onCaptured) {
        { uri: Uri? -> if (uri != null) изГалереи(context, onCaptured, onError = { failure = it }, listOf(uri)) }
    }
    val pickOne = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), onPicked)

    val onPickedMany = remember(context, onCaptured) {
        { uris: List<Uri> -> изГалереи(context, onCaptured, onError = { failure = it }, uris) }
    }
    // The contract needs a limit of at least 2, so maxCount 1 still registers with 2. This
    // launcher is used only when maxCount > 1; maxCount 5 allows up to 5 picks.
    val pickMany = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxOf(2, maxCount)),
        onPickedMany,
    )

    BarkTheme(true) {
        Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.cameraBackdrop) {
            Box(Modifier.fillMaxSize()) {
                if (access.value == CameraAvailability.READY) {
                    // The factory runs once per view: it builds the camera, binds it to the
                    // lifecycle owner and this PreviewView, and keeps it in tag. onRelease and
                    // update reach it through tag, not through the camera state.
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { ctx ->
                            PreviewView(ctx).apply {
                                setBackgroundColor(0xFF000000.toInt())
                                scaleType = PreviewView.ScaleType.FILL_CENTER
                                ReceiptCamera(ctx, takesPhotos = true).also {
                                    // The start callback reports whether a torch exists, which
                                    // decides if the torch button is shown.
                                    it.start(owner, this) { lit -> torchAvailable.value = lit }
                                    camera.value = it
                                    tag = it
                                }
                            }
                        },
                        onRelease = { (it.tag as? ReceiptCamera)?.stop() },
                        update = { (it.tag as? ReceiptCamera)?.setTorch(torchOn.value) },
                    )
                }

                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .padding(Bark.Space.screenH),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    BarkIconButton(
                        icon = BarkIcon.Cancel,
                        contentDescription = "Отмена",
                        kind = BarkIconButtonKind.Surface,
                        onClick = onCancel,
                    )
                    // Shown only when both the permission and the camera's torch report allow it;
                    // the button kind reflects the current torch state.
                    if (access.value == CameraAvailability.READY && torchAvailable.value) {
                        BarkIconButton(
                            icon = BarkIcon.Flashlight,
                            contentDescription = if (torchOn.value) "Выключить фонарик" else "Включить фонарик",
                            kind = if (torchOn.value) BarkIconButtonKind.Surface else BarkIconButtonKind.Dim,
                            onClick = { torchOn.value = !torchOn.value },
                        )
                    }
                }

                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(BarkColors.cameraBackdrop.copy(alpha = 0.72f))
                        .padding(Bark.Space.screenH),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                ) {
                    // hint is null for READY and NOT_ASKED, so a shot is offered in both states,
                    // and the gallery button below changes style from it.
                    val hint = whyBlocked(access.value)
                    if (hint != null) {
                        BarkAlert(tone = Bark.Tone.Error, title = hint, body = "Снимок для переписки можно взять из галереи.")
                        // A gallery error still shows here under the blocked-camera alert, because
                        // only the shot path clears failure.
                        failure?.let { Plate(it) }
                    } else {
                        failure?.let { Plate(it) }

                        BarkButton(
                            text = "Снять",
                            icon = BarkIcon.Report,
                            loading = capturing.value,
                            size = BarkButtonSize.Confirm,
                            kind = BarkButtonKind.Primary,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = takeShot,
                        )
                    }

                    // Галерея доступна и когда камера закрыта.
                    BarkButton(
                        text = "Из галереи",
                        icon = BarkIcon.Photo,
                        kind = if (hint == null) BarkButtonKind.Stroke else BarkButtonKind.Primary,
                        size = if (hint == null) BarkButtonSize.Large else BarkButtonSize.Confirm,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            if (maxCount > 1) pickMany.launch(request) else pickOne.launch(request)
                        },
                    )
                }
            }
        }
    }
}

/**
 * The when is exhaustive over the four values, so adding a CameraAvailability value requires a
 * branch here.
 */
private fun whyBlocked(access: CameraAvailability): String? = when (access) {
    CameraAvailability.READY, CameraAvailability.NOT_ASKED -> null
    CameraAvailability.DENIED -> "Камера выключена для «Барка» в настройках телефона"
    CameraAvailability.MISSING -> "Камера не открылась"
}

/**
 * Error plate drawn on the semi-transparent camera backdrop, used for both shot and gallery
 * failures.
 */
@Composable
private fun Plate(message: String) {
    androidx.compose.material3.Text(
        text = message,
        style = BarkText.value,
        color = BarkColors.onCamera,
        modifier = Modifier
            .fillMaxWidth()
            .background(BarkColors.cameraBackdrop.copy(alpha = 0.82f), RoundedCornerShape(Bark.Radius.control))
            .padding(horizontal = Bark.Space.x4, vertical = Bark.Space.x3),
    )
}

/**
 * Reads each URI in order. A thrown exception, a null stream or zero bytes drops that entry, so
 * with three URIs and an unreadable second one, two arrays come back. The result can be shorter
 * than the input but never longer.
 */
fun кадрыИзГалереи(resolver: android.content.ContentResolver, адреса: List<Uri>): List<ByteArray> =
    адреса.mapNotNull { runCatching { resolver.openInputStream(it)?.use { stream -> stream.readBytes() } }.getOrNull()?.takeIf(ByteArray::isNotEmpty) }

private fun изГалереи(
    context: android.content.Context,
    onCaptured: (List<ByteArray>) -> Unit,
    onError: (String) -> Unit,
    uris: List<Uri>,
) {
    // Отмена пикера — не ошибка.
    if (uris.isEmpty()) return

    // With 3 URIs picked and 2 read, the size check below sends the partial-failure message and
    // then delivers the 2 frames. With 0 read, only the error is sent and onCaptured is not
    // called.
    val frames = кадрыИзГалереи(context.contentResolver, uris)
    when {
        frames.isEmpty() -> onError("Снимок не прочитался. Выберите другой кадр.")
        // О частичном успехе сообщаем, но прочитанное отдаём.
        frames.size < uris.size -> {
            onError("Часть кадров не открылась, отправлю остальные.")
            onCaptured(frames)
        }
        else -> onCaptured(frames)
    }
}
