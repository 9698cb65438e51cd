/*
 * Binds a CameraX preview plus either a still-capture use case or a frame-analysis stream to the
 * back camera for a lifecycle owner. In analysis mode each frame is throttled and packed into a
 * tight luma array, then either stored as the latest frame for snapshot or handed to
 * ReceiptScanner, and the first receipt code stops decoding and fires onScan with a JPEG of that
 * frame. In photo mode takePhoto suspends on the capture callback and returns upright or stamped
 * JPEG bytes. Camera state exists only after start's listener has run, and stop clears it and
 * shuts down the executor that runs analysis and capture callbacks.
 */
package agency.uxcode.bark.capture

import android.content.Context
import android.util.Size
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * JPEG quality shared by the capture use case, snapshot, and the re-encoding in upright and
 * наложить.
 */
private const val PHOTO_QUALITY = 70

/**
 * The receipt camera. Off one lifecycle it either reads receipt QR codes from
 * the preview, keeps the latest preview frame for snapshots, or takes photos.
 * onScan arrives on the camera's analysis thread — the caller hops to whatever
 * thread it needs.
 */
class ReceiptCamera(
    private val context: Context,
    private val keepsFrames: Boolean = false,
    private val takesPhotos: Boolean = false,
    private val onScan: (ReceiptScan, ByteArray?) -> Unit = { _, _ -> },
) {
    // A single thread runs both analyze and the capture callbacks, so analyze never overlaps
    // itself and lastAttempt is touched by one thread only.
    private val executor = Executors.newSingleThreadExecutor()
    // provider, camera and photos are set on the main thread in start's listener and cleared by
    // stop; until then setTorch and takePhoto do nothing.
    private var provider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var photos: ImageCapture? = null
    // Stays false until the camera is bound; the same value is passed to onReady.
    var hasTorch: Boolean = false
        private set
    private var lastAttempt = 0L

    // Row-major luma with no row padding, width * height bytes, plus the sensor rotation so
    // snapshot can orient the JPEG.
    private class LuminanceFrame(
        val brightness: ByteArray,
        val width: Int,
        val height: Int,
        val rotation: Int,
    )

    // One-way latch: once a receipt is found, every later frame is closed without decoding;
    // nothing resets it.
    @Volatile
    private var isDone = false

    // Written on the analysis thread and read by snapshot from any thread; each frame is a new
    // object, so a reader sees one whole frame.
    @Volatile
    private var lastFrame: LuminanceFrame? = null

    // Encodes the last kept frame as a JPEG stamped with the given time; null until a frame is kept.
    fun snapshot(времяНаСнимке: Long): ByteArray? =
        lastFrame?.let {
            JpegFromLuminance.make(it.brightness, it.width, it.height, PHOTO_QUALITY, it.rotation, времяНаСнимке)
        }

    fun start(
        owner: LifecycleOwner,
        preview: PreviewView,
        onReady: (Boolean) -> Unit = {},
    ) {
        val future = ProcessCameraProvider.getInstance(context)
        // The provider future resolves asynchronously, so start returns before anything is bound
        // and callers learn of readiness only through onReady.
        future.addListener({
            val bound = future.get()
            provider = bound
            val previewCase = Preview.Builder().build().apply {
                setSurfaceProvider(preview.surfaceProvider)
            }
            val useCases = mutableListOf<UseCase>(previewCase)
            // Photo and analysis modes exclude each other: with takesPhotos on, no frames are
            // scanned or kept.
            if (takesPhotos) {
                ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setJpegQuality(PHOTO_QUALITY)
                    .setResolutionSelector(
                        ResolutionSelector.Builder()
                            .setResolutionStrategy(
                                ResolutionStrategy(
                                    Size(1080, 1920),
                                    ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER,
                                ),
                            )
                            .build(),
                    )
                    .build().also { photos = it }
                    .let(useCases::add)
            } else {
                ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build().apply {
                        setAnalyzer(executor) { image -> analyze(image) }
                    }.let(useCases::add)
            }
            // Clears whatever was bound to the shared provider before, so calling start again
            // rebinds rather than stacking use cases.
            bound.unbindAll()
            camera = bound.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, *useCases.toTypedArray())
            hasTorch = camera?.cameraInfo?.hasFlashUnit() == true
            onReady(hasTorch)
        }, ContextCompat.getMainExecutor(context))
    }

    fun setTorch(on: Boolean) {
        camera?.cameraControl?.enableTorch(on)
    }

    /**
     * An in-app shot, upright JPEG, stamped with the given moment when one is
     * passed. Null when photos are off or the shot failed.
     */
    suspend fun takePhoto(времяНаСнимке: Long? = null): ByteArray? {
        val take = photos ?: return null
        // Suspends until the capture callback resumes it with the JPEG bytes and rotation, or with
        // null on error.
        val (raw, degrees) = suspendCancellableCoroutine<Pair<ByteArray?, Int>> { cont ->
            take.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    val degrees = image.imageInfo.rotationDegrees
                    val bytes = runCatching {
                        val buffer = image.planes[0].buffer
                        ByteArray(buffer.remaining()).also(buffer::get)
                    }.getOrNull()
                    // Closed before resuming, whether or not the copy succeeded; a failed copy
                    // yields null bytes and takePhoto returns null.
                    image.close()
                    cont.resume(bytes to degrees)
                }

                override fun onError(exception: ImageCaptureException) {
                    cont.resume(null to 0)
                }
            })
        }
        return raw?.let {
            if (времяНаСнимке != null) {
                ВремяНаСнимке.наложить(it, degrees, времяНаСнимке, PHOTO_QUALITY)
            } else {
                upright(it, degrees)
            }
        }
    }

    // Rotates the JPEG upright; keeps the original bytes if recompressing fails.
    private fun upright(jpeg: ByteArray, degrees: Int): ByteArray {
        // Rotations of 0 or 360 return the input as is; 90, 180 or 270 go through пережать.
        if (degrees % 360 == 0) return jpeg
        return ImageProcessor.пережать(jpeg, degrees, PHOTO_QUALITY) ?: jpeg
    }

    fun stop() {
        // Torch goes off while camera is still set; after the nulls, setTorch and takePhoto become
        // no-ops.
        setTorch(false)
        provider?.unbindAll()
        provider = null
        camera = null
        photos = null
        executor.shutdown()
    }

    private fun analyze(image: ImageProxy) {
        try {
            if (isDone) return
            // At most one attempt every 250 ms.
            val now = System.currentTimeMillis()
            // Frames at 0, 100 and 260 ms give attempts at 0 and 260 only; the first frame always
            // passes since lastAttempt starts at 0.
            if (now - lastAttempt < 250) return
            lastAttempt = now

            val plane = image.planes.firstOrNull() ?: return
            val buffer = plane.buffer
            val raw = ByteArray(buffer.remaining()).also(buffer::get)
            // With width 640 and rowStride 704, row 2 starts at byte 1408 in raw but at 1280 in
            // the packed copy, so the padding is dropped.
            val rowStride = plane.rowStride
            val width = image.width
            val height = image.height
            val brightness = if (rowStride == width) {
                raw
            } else {
                ByteArray(width * height).also { clean ->
                    repeat(height) { row ->
                        System.arraycopy(raw, row * rowStride, clean, row * width, width)
                    }
                }
            }

            if (keepsFrames) {
                // Frame-keeping mode never decodes; each accepted frame replaces the previous one.
                lastFrame = LuminanceFrame(brightness, width, height, image.imageInfo.rotationDegrees)
                return
            }

            val scan = ReceiptScanner.scanLuminance(brightness, width, height)
            // ForeignCode and NoCode are ignored, so scanning goes on with the next frame after
            // the throttle.
            if (scan is ReceiptScan.Receipt) {
                isDone = true
                onScan(scan, JpegFromLuminance.make(brightness, width, height))
            }
        } finally {
            // The image always goes back to CameraX, even when decoding throws.
            image.close()
        }
    }
}
