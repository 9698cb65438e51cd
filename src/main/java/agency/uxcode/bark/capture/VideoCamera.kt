/*
 * Records video clips with CameraX. start registers a main-executor listener that later binds a
 * preview and an SD video capture to a lifecycle owner. record writes into a new file and saves
 * that file, a completion deferred and the start time in fields. stop ends the recording, suspends
 * until the Finalize event and returns the file with its elapsed time. Until the listener has run,
 * capture is null, so record returns false. cancel and release go through прибрать, which stops
 * the recording and deletes the partial file.
 */
package agency.uxcode.bark.capture

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.io.File
import kotlinx.coroutines.CompletableDeferred

/**
 * CameraX pipeline: Preview + VideoCapture, recording SD-quality clips into [dir].
 */
class VideoCamera(private val context: Context, private val dir: File) {

    enum class State { IDLE, RECORDING }
    data class Recorded(val file: File, val millis: Long)

    private var provider: ProcessCameraProvider? = null
    private var capture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null
    private var файл: File? = null
    private var дописан: CompletableDeferred<Unit>? = null
    private var началось = 0L
    var state: State = State.IDLE
        private set

    var isFrontFacing: Boolean = false
        private set

    /** Bind preview + video capture to the lifecycle. */
    fun start(owner: LifecycleOwner,
              preview: PreviewView,
              front: Boolean = false): Boolean {
        isFrontFacing = front
        // True only means the listener was registered. Binding happens later, and a bind failure
        // is swallowed by the runCatching below.
        return try {
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener({
                // If the provider future fails, the listener quits silently and capture stays
                // null, so record keeps returning false.
                val provider = runCatching { future.get() }.getOrNull() ?: return@addListener
                this.provider = provider

                val usePreview = Preview.Builder().build()
                    .also { it.setSurfaceProvider(preview.surfaceProvider) }

                val recorder = Recorder.Builder()
                    .setQualitySelector(QualitySelector.from(
                        Quality.SD,
                        FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)))
                    .build()
                val videoCapture = VideoCapture.withOutput(recorder)
                capture = videoCapture

                val selector = if (front) CameraSelector.DEFAULT_FRONT_CAMERA
                               else CameraSelector.DEFAULT_BACK_CAMERA
                runCatching {
                    // Unbinding first lets a repeated start, for example to switch cameras,
                    // replace the earlier use cases instead of adding to them.
                    provider.unbindAll()
                    provider.bindToLifecycle(owner, selector, usePreview, videoCapture)
                }
            }, ContextCompat.getMainExecutor(context))
            true
        } catch (e: RuntimeException) {
            false
        }
    }

    /** Begin recording to a timestamped file. No-op when already recording. */
    fun record(now: Long = System.currentTimeMillis(),
               withAudio: Boolean = true): Boolean {
        // Reports success without opening a second file when a recording is already in progress.
        if (state == State.RECORDING) return true
        val videoCapture = capture ?: return false
        return try {
            dir.mkdirs()
            // The name comes only from now, so now = 1000 gives video-1000.mp4, and two calls with
            // the same now reuse one path.
            val file = File(dir, "video-$now.mp4")
            val pending = videoCapture.output
                .prepareRecording(context, FileOutputOptions.Builder(file).build())
            if (withAudio) pending.withAudioEnabled()

            val finalized = CompletableDeferred<Unit>()
            recording = pending.start(ContextCompat.getMainExecutor(context)) { event ->
                if (event is VideoRecordEvent.Finalize) {
                    // A failed clip is deleted before the deferred completes, so stop still wakes
                    // up and then returns null for the missing file.
                    if (event.hasError()) file.delete()
                    finalized.complete(Unit)
                }
            }
            дописан = finalized
            файл = file
            началось = now
            state = State.RECORDING
            true
        } catch (e: RuntimeException) {
            прибрать()
            false
        }
    }

    /** Finalize the clip and wait until it is written. Null when nothing was recording or the
     * clip is missing or smaller than [МИНИМУМ_БАЙТ]. */
    suspend fun stop(now: Long = System.currentTimeMillis()): Recorded? {
        val active = recording ?: return null
        val file = файл
        val finalized = дописан
        // A clip started at now = 1000 and stopped at 6500 reports 5500 ms.
        val millis = now - началось
        val stopped = runCatching { active.stop() }.isSuccess
        recording = null
        // State is reset before the await below, so record may start a new clip while this one is
        // still finalizing.
        state = State.IDLE
        файл = null
        дописан = null
        // The wait happens only when stop() succeeded, since a failed stop may never deliver a
        // Finalize event and the await could hang.
        if (stopped) finalized?.await()
        // A missing file or one under 4000 bytes is deleted and reported as null.
        if (file == null || !file.exists() || file.length() < МИНИМУМ_БАЙТ) {
            file?.delete()
            return null
        }
        return Recorded(file, millis)
    }

    fun cancel() = прибрать()

    /** Drops any recording and unbinds the camera. */
    fun release() {
        прибрать()
        runCatching { provider?.unbindAll() }
        provider = null
        capture = null
    }

    private fun прибрать() {
        // Stopping and then deleting файл discards the clip, which is why cancel and a failed
        // record both use this path.
        runCatching { recording?.stop() }
        recording = null
        файл?.delete()
        файл = null
        state = State.IDLE
    }

    companion object {
        const val МИНИМУМ_БАЙТ = 4_000L
        /** Cap on a round video note's duration, in milliseconds. */
        const val ПОТОЛОК_КРУЖКА_МС = 60_000L
    }
}
