/*
 * Reacts to PackageInstaller status broadcasts only when user confirmation is pending, and starts
 * the confirmation activity that the installer supplies.
 */
package agency.uxcode.bark.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

import androidx.core.content.IntentCompat

class ПриёмникУстановки : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status reads as Int.MIN_VALUE, so it also returns early.
        if (intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                Int.MIN_VALUE,
            ) != PackageInstaller.STATUS_PENDING_USER_ACTION
        ) return
        val confirm = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
            ?: return
        // This flag is required when starting an activity from a non-Activity Context.
        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(confirm) }
    }
}
