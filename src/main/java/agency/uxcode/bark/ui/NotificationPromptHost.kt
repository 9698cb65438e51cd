package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationAccess
import agency.uxcode.bark.app.NotificationAccess.Prompt
import agency.uxcode.bark.app.SystemSettings
import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import kotlinx.coroutines.launch

/**
 * Shows the notification prompt for the given [mode] and reports the user's answer back to
 * `NotificationAccess`. The flow lives in `NotificationAccess`; this just asks its one live
 * question and reports the answer back.
 */
@Composable
fun NotificationPromptHost(
    access: NotificationAccess,
    mode: NotificationAccess.Prompt,
    onAllowed: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            granted ->
            val activity = context as? Activity
            // Only a denial on API 33+ from an Activity context can count as askable again; the
            // rationale check returns false when the system will no longer show the dialog, so the
            // flow can move on to settings instead.
            val canAskAgain =
                !granted &&
                    activity != null &&
                    Build.VERSION.SDK_INT >= 33 &&
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS,
                    )
            // onAllowed runs only after systemAnswered finishes, so the caller sees the access
            // state already updated.
            scope.launch {
                access.systemAnswered(granted, canAskAgain)
                if (granted) onAllowed()
            }
        }

    // Back counts as "later", or as done in battery mode.
    BackHandler { scope.launch { if (mode == Prompt.BATTERY) access.batteryDone() else access.later() } }

    NotificationPromptScreen(
        mode,
        {
            when (mode) {
                Prompt.ASK ->
                    if (Build.VERSION.SDK_INT >= 33) {
                        // POST_NOTIFICATIONS is a runtime permission only from API 33 on.
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        // Below 33 there is no system dialog to hang a grant on, so we hand off
                        // straight to where the toggle lives.
                        scope.launch { access.openedSettings() }
                        SystemSettings.openNotifications(context)
                    }
                Prompt.SETTINGS -> {
                    scope.launch { access.openedSettings() }
                    SystemSettings.openNotifications(context)
                }
                Prompt.BATTERY -> {
                    // Battery mode counts as done as soon as app settings are opened; what the
                    // user changes there is never checked.
                    scope.launch { access.batteryDone() }
                    SystemSettings.openApp(context)
                }
            }
        },
        { scope.launch { if (mode == Prompt.BATTERY) access.batteryDone() else access.later() } },
    )
}
