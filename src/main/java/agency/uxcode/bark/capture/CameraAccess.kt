/*
 * Reduces camera hardware and CAMERA permission to one CameraAvailability; without any camera the
 * result is MISSING whatever the permission.
 */
package agency.uxcode.bark.capture

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object CameraAccess {
    fun current(context: Context, wasAsked: Boolean): CameraAvailability {
        if (!hasCamera(context)) return CameraAvailability.MISSING
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        return when {
            granted -> CameraAvailability.READY
            // A not-granted permission looks the same before and after asking, so the caller's
            // flag tells DENIED from NOT_ASKED.
            wasAsked -> CameraAvailability.DENIED
            else -> CameraAvailability.NOT_ASKED
        }
    }

    private fun hasCamera(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
