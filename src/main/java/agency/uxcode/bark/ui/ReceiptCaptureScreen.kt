/*
 * Drives receipt capture: it asks for camera permission, then shows a live preview from
 * ReceiptCamera with an aiming frame and hints, or a fallback screen when the camera is not ready
 * or the user gave up on scanning. Results reach onCaptured by three paths: a camera scan with its
 * JPEG, a gallery photo run through ReceiptScanner.scanPixels with its original bytes, or NoCode
 * with the typed amount converted by MoneyInput.kopecks. Two pieces of state choose the branch:
 * cameraAccess, which only the permission callback changes, and manualEntry, which only the "Кода
 * нет" button sets.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.capture.CameraAccess
import agency.uxcode.bark.capture.CameraAvailability
import agency.uxcode.bark.capture.ReceiptCamera
import agency.uxcode.bark.capture.ReceiptScan
import agency.uxcode.bark.capture.ReceiptScanner
import agency.uxcode.bark.money.MoneyInput
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconButtonKind
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField

import android.Manifest
import android.graphics.BitmapFactory

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import kotlinx.coroutines.delay

/**
 * Съёмка кода на чеке.
 *
 * `onCaptured(scan, photoBytes, kopecks)`:
 * - скан живого кадра камеры или снимка из галереи — `photoBytes` и без суммы;
 * - «Отправить как есть» — `scan = NoCode`, `photoBytes = null`, сумма из поля
 *   ручного ввода.
 *
 * Если камеры нет, разрешение не дано или пользователь нажал «Кода нет» —
 * показываем запасной экран: снимок чека из галереи либо сумма вручную.
 */
@Composable
fun ReceiptCaptureScreen(
    onCaptured: (ReceiptScan, ByteArray?, openingSum: Long?) -> Unit,
    onCancel: () -> Unit,
) {
    // The context feeds CameraAccess.current and the content resolver for gallery reads. The
    // lifecycle owner is what the camera binds to in cam.start.
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current

    var permissionAsked by remember { mutableStateOf(false) }
    // This is computed once and kept by remember. After that, only the permission result below
    // reassigns it, so a permission changed in system settings is not picked up while the screen
    // stays composed.
    var cameraAccess by remember {
        mutableStateOf(CameraAccess.current(context, false))
    }
    // It starts with the aiming text and is replaced once by the timed effect below.
    var hint by remember { mutableStateOf("Наведите на квадратный код на чеке") }
    var torchOn by remember { mutableStateOf(false) }
    var showsTorchHint by remember { mutableStateOf(false) }
    // This is raw field text. It is turned into kopecks only when "Отправить как есть" is pressed.
    var manualAmount by remember { mutableStateOf("") }
    // «Кода нет»: пользователь отказался от сканера — показываем запасной экран.
    var manualEntry by remember { mutableStateOf(false) }

    // A grant sets READY and a refusal sets DENIED. The state change recomposes into the preview
    // or fallback branch and restarts the timed hint effect, which is keyed on cameraAccess.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        permissionAsked = true
        cameraAccess = if (granted) CameraAvailability.READY
                       else CameraAvailability.DENIED
    }
    // Альтернативный путь: подать существующую фотографию чека из галереи
    // вместо живого кадра.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult  // отменил выбор
        // A null stream ends the callback silently, with no onCaptured call. The use block closes
        // the stream after reading.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: return@rememberLauncherForActivityResult
        // Растр снимка идёт в тот же сканер кода, что и кадры камеры.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: return@rememberLauncherForActivityResult
        // The buffer holds one ARGB int per pixel, filled row by row with stride equal to width.
        // For example, a 1000×2000 photo needs 2,000,000 ints, about 8 MB.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The scan goes out with the untouched file bytes and a null amount, because this path
        // never reads the amount field.
        val scan = ReceiptScanner.scanPixels(pixels, bitmap.width, bitmap.height)
        onCaptured(scan, bytes, null)
    }

    // Because the key is Unit, this runs only on first composition. The dialog opens only when
    // availability is still NOT_ASKED, so a READY or DENIED start goes straight to its branch.
    LaunchedEffect(Unit) {
        if (cameraAccess == CameraAvailability.NOT_ASKED) {
            launcher.launch(Manifest.permission.CAMERA)
        }
    }

    // Через секунду — подсказка про рамку, ещё через две — про фонарик.
    LaunchedEffect(cameraAccess) {
        // If cameraAccess changes mid-wait, the coroutine is cancelled and restarted, and it does
        // nothing unless the new value is READY. The frame hint appears at 1 s and the torch hint
        // at 3 s in total. Neither is reset if the user leaves.
        if (cameraAccess == CameraAvailability.READY) {
            delay(1000)
            hint = "Держите чек целиком в рамке"
            delay(2000)
            showsTorchHint = true
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BarkColors.cameraBackdrop,
    ) {
        // The preview shows only for READY without manualEntry. Since manualEntry is never set
        // back to false, tapping "Кода нет" leaves the preview for good. Leaving this branch
        // removes the AndroidView, which runs onRelease and stops the camera.
        if (cameraAccess == CameraAvailability.READY && !manualEntry) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The factory runs once per view. It starts a ReceiptCamera bound to the lifecycle
                // owner and stores it in the view tag, where update and onRelease find it through
                // a safe cast. Because update reads torchOn, each toggle re-runs it and pushes the
                // new state to setTorch.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { ctx ->
                        PreviewView(ctx).also { previewView ->
                            val cam = ReceiptCamera(ctx) { code, jpeg ->
                                onCaptured(code, jpeg, null)
                            }
                            cam.start(owner, previewView)
                            previewView.tag = cam
                        }
                    },
                    update = { view ->
                        (view.tag as? ReceiptCamera)?.setTorch(torchOn)
                    },
                    onRelease = { view ->
                        (view.tag as? ReceiptCamera)?.stop()
                    },
                )

                // Прицельная рамка поверх превью.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(260.dp)
                        .border(3.dp, BarkColors.onCamera.copy(alpha = 0.7f),
                                RoundedCornerShape(16.dp))
                        .clip(RoundedCornerShape(16.dp))
                )

                // Сверху — «Отмена» и фонарик, снизу — подсказки.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .padding(Bark.Space.screenH),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // This cancels without any result and leaves the camera to be stopped by
                    // onRelease when the screen goes away.
                    BarkIconButton(
                        icon = BarkIcon.Cancel,
                        contentDescription = "Отмена",
                        onClick = onCancel,
                        kind = BarkIconButtonKind.Surface,
                    )
                    // Flipping torchOn recomposes, and the AndroidView update lambda applies the
                    // new value to the camera. The button kind mirrors the state.
                    BarkIconButton(
                        icon = BarkIcon.Flashlight,
                        contentDescription = if (torchOn) "Выключить фонарик"
                                             else "Включить фонарик",
                        onClick = { torchOn = !torchOn },
                        kind = if (torchOn) BarkIconButtonKind.Surface
                               else BarkIconButtonKind.Dim,
                    )
                }

                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // This shows only after the 3 s timer has fired and disappears as soon as the
                    // torch is switched on.
                    if (showsTorchHint && !torchOn) {
                        // Подсказка про фонарик — пока он выключен.
                        Plate("Темно? Включите фонарик")
                    }
                    Plate(hint)
                    BarkButton(
                        text = "Кода нет",
                        kind = BarkButtonKind.Dark,
                        onClick = { manualEntry = true },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        } else {
            // The fallback covers every state other than READY-without-manualEntry: permission not
            // yet answered, denied, any other availability value, or a user who declined scanning.
            Fallback(
                access = cameraAccess,
                noCode = manualEntry,
                manualAmount = manualAmount,
                onAmountChange = { manualAmount = it },
                onGallery = {
                    photoPicker.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageOnly,
                        ),
                    )
                },
                onManual = {
                    onCaptured(ReceiptScan.NoCode, null, MoneyInput.kopecks(manualAmount))
                },
                onCancel = onCancel,
            )
        }
    }

    DisposableEffect(Unit) {
        onDispose { }
    }
}

/** Полупрозрачная плашка над превью вьюфайндера — общий вид для подсказок. */
@Composable
private fun Plate(text: String) {
    // The fixed backdrop at 0.8 alpha keeps the light onCamera text readable over any preview
    // content.
    Surface(
        shape = RoundedCornerShape(Bark.Radius.control),
        color = BarkColors.cameraBackdrop.copy(alpha = 0.8f),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = text,
            color = BarkColors.onCamera,
            style = BarkText.body,
            modifier = Modifier.padding(horizontal = Bark.Space.x4, vertical = Bark.Space.x3),
        )
    }
}

/**
 * Renders the fallback screen as a title and explanation chosen from the state, then a gallery
 * button, an amount field, a send-as-is button and a cancel button. It keeps no state of its own:
 * the amount text and all actions come from the caller.
 */
@Composable
fun Fallback(
    access: CameraAvailability,
    noCode: Boolean,
    manualAmount: String,
    onAmountChange: (String) -> Unit,
    onGallery: () -> Unit,
    onManual: () -> Unit,
    onCancel: () -> Unit,
) {
    // Branch order decides the text. NOT_ASKED wins first, then noCode, then DENIED, and any other
    // value, including READY reached through noCode=false, gets the no-camera message. For
    // example, READY with noCode=true shows "Кода не видно".
    val text = when {
        access == CameraAvailability.NOT_ASKED ->
            "Открываю камеру" to
                "Разрешите приложению снимать — без этого чек не прочитать."
        noCode ->
            "Кода не видно" to
                "Возьмите снимок чека из галереи или впишите сумму руками — операция всё равно уйдёт, финотдел доспросит в переписке."
        access == CameraAvailability.DENIED ->
            "Камера выключена для «Барка»" to
                "Без камеры чек не прочитать. Разрешение включается в настройках телефона."
        else ->
            "Камеры на этом телефоне нет" to
                "Возьмите снимок чека из галереи или впишите сумму руками."
    }
    // Vertical scroll keeps the lower buttons reachable when the content is taller than the
    // screen, for example with large system fonts.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BarkColors.bg)
            .verticalScroll(rememberScrollState())
            .padding(Bark.Space.x5),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // The first element of the pair is the title and the second is the explanation below it.
        Text(text = text.first, style = BarkText.title,
             color = BarkColors.textStrong)
        Text(text = text.second, style = BarkText.caption,
             color = BarkColors.textSub,
             modifier = Modifier.padding(top = Bark.Space.x2))

        // Основной путь — выбрать снимок чека из галереи.
        BarkButton(
            text = "Выбрать снимок чека",
            size = BarkButtonSize.Large,
            icon = BarkIcon.Photo,
            onClick = onGallery,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Bark.Space.x6),
        )

        // The field is controlled: it displays manualAmount and sends each edit to onAmountChange,
        // which writes to the parent's state. The decimal keyboard suits amounts with a fractional
        // part.
        BarkTextField(
            "Сумма",
            manualAmount,
            onAmountChange,
            Modifier
                .fillMaxWidth()
                .padding(top = Bark.Space.x4),
            "как на чеке",
            BarkFieldHint.Help("Можно не вписывать: финотдел доспросит в чате"),
            KeyboardType.Decimal,
        )

        // This sends even with an empty amount field. Whatever MoneyInput.kopecks returns for the
        // current text becomes the amount, and scan is NoCode with no photo.
        BarkButton(
            text = "Отправить как есть",
            kind = BarkButtonKind.Stroke,
            size = BarkButtonSize.Large,
            icon = BarkIcon.Send,
            onClick = onManual,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Bark.Space.x3),
        )

        // The cancel button is centred, while the rest of the column stays start-aligned.
        BarkButton(
            text = "Отмена",
            kind = BarkButtonKind.Ghost,
            onClick = onCancel,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = Bark.Space.x3),
        )
    }
}
