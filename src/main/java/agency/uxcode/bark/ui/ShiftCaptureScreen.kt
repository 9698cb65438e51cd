/*
 * Lets the user optionally photograph a post before starting a shift, then passes the photo bytes,
 * or null, to onCaptured. Camera availability is read from CameraAccess, a permission request is
 * made once if it has not been asked yet, and the permission result callback reads availability
 * again. Only when access is READY does an AndroidView create a preview and a ReceiptCamera. That
 * camera is kept in state for the shutter button and in the view tag so onRelease can stop it. The
 * bottom panel shows either an error alert or the capture prompt, and the skip and cancel buttons
 * always appear.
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
import agency.uxcode.bark.ui.ds.BarkText

import android.Manifest

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Снимок поста перед отметкой старта смены. Снимок необязателен:
 * смену можно начать и без него.
 */
@Composable
fun ShiftCaptureScreen(
    onCaptured: (ByteArray?) -> Unit,
    onCancel: () -> Unit,
) {
    val appContext = LocalContext.current
    val owner = LocalLifecycleOwner.current
    var asked by remember { mutableStateOf(false) }
    var access by remember { mutableStateOf(CameraAccess.current(appContext, false)) }
    // Held in state rather than a local so the shutter onClick can reach the camera that the
    // AndroidView factory creates later; it stays null until access is READY and the preview is
    // built.
    val camera = remember { mutableStateOf<ReceiptCamera?>(null) }

    // After the system dialog closes, availability is read again with true as the second argument,
    // so the screen recomposes into the preview or blocked branch.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        asked = true
        access = CameraAccess.current(appContext, true)
    }
    // Keyed on Unit, so the permission prompt is launched at most once while this composable stays
    // in composition, and only from the NOT_ASKED state.
    LaunchedEffect(Unit) {
        if (access == CameraAvailability.NOT_ASKED) {
            launcher.launch(Manifest.permission.CAMERA)
        }
    }

    BarkTheme(forceDark = true) {
        Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.cameraBackdrop) {
            Box(Modifier.fillMaxSize()) {
                if (access == CameraAvailability.READY) {
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { ctx ->
                            PreviewView(ctx).apply {
                                setBackgroundColor(android.graphics.Color.BLACK)
                                scaleType = PreviewView.ScaleType.FILL_CENTER
                                // The scan callback is a no-op because this screen only uses the
                                // camera for a single snapshot. The camera is bound to the
                                // composition's lifecycle owner and drawn into this PreviewView.
                                val held = ReceiptCamera(ctx, true, onScan = { _, _ -> }).also {
                                    it.start(owner = owner, preview = this)
                                }
                                camera.value = held
                                // The tag is the only link onRelease has back to the camera;
                                // without it the camera would not be stopped when the view is
                                // released.
                                tag = held
                            }
                        },
                        onRelease = { (it.tag as? ReceiptCamera)?.stop() },
                    )
                }
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(BarkColors.cameraBackdrop.copy(alpha = 0.72f))
                        .padding(Bark.Space.screenH),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
                ) {
                    // When this is null, either READY or NOT_ASKED, the capture button is shown.
                    // In NOT_ASKED no preview exists, so camera.value is null and pressing the
                    // button calls onCaptured(null), the same result as skipping.
                    val blocked = blockedReason(access)
                    if (blocked != null) {
                        BarkAlert(
                            tone = Bark.Tone.Error,
                            title = blocked,
                            body = "Заступить можно и без снимка — отметка уйдёт с временем и координатами.",
                        )
                    } else {
                        Plate("Снимите пост — по снимку старший видит, что вы на месте")
                        BarkButton(
                            text = "Снять",
                            onClick = {
                                val shot = camera.value?.snapshot(времяНаСнимке = System.currentTimeMillis())
                                onCaptured(shot)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            kind = BarkButtonKind.Primary,
                            size = BarkButtonSize.Confirm,
                            icon = BarkIcon.Report,
                        )
                    }
                    // When capture is blocked this becomes the main action, so it switches from
                    // Stroke/Large to Primary/Confirm to match the capture button it replaces.
                    BarkButton(
                        text = "Без снимка",
                        onClick = { onCaptured(null) },
                        modifier = Modifier.fillMaxWidth(),
                        kind = if (blocked == null) BarkButtonKind.Stroke else BarkButtonKind.Primary,
                        size = if (blocked == null) BarkButtonSize.Large else BarkButtonSize.Confirm,
                    )
                    BarkButton(
                        text = "Отмена",
                        onClick = onCancel,
                        modifier = Modifier.fillMaxWidth(),
                        kind = BarkButtonKind.Ghost,
                        size = BarkButtonSize.Large,
                    )
                }
            }
        }
    }
}

/**
 * Maps camera availability to the alert title. Only DENIED and MISSING block capture, and the when
 * has no else branch, so a new CameraAvailability value will not compile until it is handled here.
 */
private fun blockedReason(access: CameraAvailability): String? = when (access) {
    CameraAvailability.READY, CameraAvailability.NOT_ASKED -> null
    CameraAvailability.DENIED -> "Съёмка запрещена в настройках телефона"
    CameraAvailability.MISSING -> "Камера не открылась"
}

/** Подпись поверх видоискателя на полупрозрачной подложке. */
@Composable
private fun Plate(text: String) {
    // Uses a darker backdrop alpha than the panel's 0.72, so the caption stands out against the
    // panel behind it.
    Text(
        text = text,
        style = BarkText.value,
        color = BarkColors.onCamera,
        modifier = Modifier
            .fillMaxWidth()
            .background(
                BarkColors.cameraBackdrop.copy(alpha = 0.82f),
                RoundedCornerShape(Bark.Radius.control),
            )
            .padding(horizontal = Bark.Space.x4, vertical = Bark.Space.x3),
    )
}
