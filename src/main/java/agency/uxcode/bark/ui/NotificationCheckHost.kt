package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationCheck
import agency.uxcode.bark.app.PushKit
import agency.uxcode.bark.app.SystemSettings
import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.launch

// Android host for [rememberNotificationCheck].
//
// Owns the system permission launcher and the re-preview on return to the
// app. The consumer composes the check UI and routes [CheckActions] to
// wherever they want.
//
// Permission flow:
//   - Fix.ALLOW on Android 13+ opens the system permission sheet;
//   - the answer, together with whether the system would show a rationale,
//     is reported to the kit's access machine;
//   - return to the app re-previews, so a toggle flipped in Settings
//     is picked up.

/**
 * Builds a [NotificationCheck] plus the Android permission plumbing, wired
 * to [kit]'s access machine and registrar.
 *
 * Runs a silent [NotificationCheck.preview] on composition and re-previews on
 * every resume, so the state reflects Settings toggles without a manual refresh.
 */
@Composable
fun rememberNotificationCheck(kit: PushKit): CheckActions {
    // Keyed on kit, so a new kit gets a new check, and the LaunchedEffect keyed on check previews
    // it again.
    val check = remember(kit) { kit.newCheck() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The system prompt. Registered unconditionally so the contract survives
    // recompositions; only launched on the Fix.ALLOW path.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        val rationale = !granted && context is Activity &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.shouldShowRequestPermissionRationale(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            )
        // The rationale is read first, while the callback runs; it stays false on a grant, below
        // Android 13, or when the context is not an Activity.
        scope.launch {
            kit.access.systemAnswered(granted = granted, canAskAgain = rationale)
            if (granted) {
                // Permission granted: nudge the registrar.
                kit.registrar.wake()
            }
            // Runs last so the preview sees the recorded answer and the woken registrar.
            check.preview()
        }
    }

    // Initial preview on first composition.
    LaunchedEffect(check) { check.preview() }

    // Re-preview on every resume, e.g. on return from Settings.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Launched on the composition scope, so it is cancelled when this host leaves composition.
        scope.launch { check.preview() }
    }

    return CheckActions(
        state = check.state,
        check = { scope.launch { check.run() } },
        fix = { fix ->
            when (fix) {
                NotificationCheck.Fix.ALLOW -> {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so the launcher
                    // is never used below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        // Before Android 13 there is no runtime prompt.
                        SystemSettings.openNotifications(context)
                    }
                }
                NotificationCheck.Fix.OPEN_SETTINGS -> {
                    SystemSettings.openNotifications(context)
                }
                NotificationCheck.Fix.OPEN_CHANNEL_SETTINGS -> {
                    // Opens the settings page of the main channel.
                    SystemSettings.openNotifications(context, channelId = "bark.main")
                }
                // Same full run as check, not a silent preview.
                NotificationCheck.Fix.RETRY -> {
                    scope.launch { check.run() }
                }
            }
        },
    )
}
