package agency.uxcode.bark.shift

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import java.util.Locale
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume

/**
 * Real duty-location acquisition: a one-shot fix from the network or GPS provider of the
 * framework [LocationManager], with coordinates formatted to six decimals.
 *
 * Without permission or an enabled provider, [point] returns an unknown duty point. [point]
 * waits a bounded span for a fresh one-shot, then falls back to a recent cached fix.
 */
class ShiftLocation(private val context: Context) : DutyPointSource {

    private val manager =
        ContextCompat.getSystemService(context, LocationManager::class.java)

    override fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED

    /** Best-effort recent fix; absence is represented as unknown. */
    override suspend fun point(nowMs: Long): DutyPoint {
        val loc = oneShot()
            ?: return DutyPoint.unknown(nowMs)
        // Locale.US keeps a dot as the decimal separator on every device, e.g. 52.52 becomes
        // "52.520000". Accuracy is clamped so a negative value is never printed.
        return DutyPoint(
            lat = String.format(Locale.US, "%.6f", loc.latitude),
            lon = String.format(Locale.US, "%.6f", loc.longitude),
            accuracy_m = String.format(Locale.US, "%.1f", loc.accuracy.coerceAtLeast(0f)),
            device_at = DutyTime.format(nowMs),
        )
    }

    private suspend fun oneShot(): Location? {
        val lm = manager ?: return null
        // Either coarse or fine permission is enough to request a fix.
        if (!hasPermission()) return null
        val providers = enabledProviders(lm)
        if (providers.isEmpty()) return null
        return try {
            withTimeout(TIMEOUT_MS) {
                // Race a fresh one-shot fix from every enabled provider; on timeout fall back
                // to a recent cached position.
                coroutineScope {
                    // The first provider to return wins the select. A provider that resumes with
                    // null after a SecurityException also wins, with null.
                    select<Location?> {
                        providers.forEach { provider ->
                            async { currentLocation(lm, provider) }.onAwait { location -> location }
                        }
                    }.also { coroutineContext.cancelChildren() }
                }
            }
        } catch (_: TimeoutCancellationException) {
            // withTimeout throws TimeoutCancellationException once TIMEOUT_MS passes. Only then
            // are cached fixes consulted.
            recentKnown(lm, providers)
        }
    }

    /**
     * Return the newest cached location that was observed recently enough to describe the
     * current duty point. The age is measured on the elapsed-realtime clock.
     */
    private fun recentKnown(
        lm: LocationManager,
        providers: List<String>,
    ): Location? {
        return providers.mapNotNull { provider ->
            try {
                // A provider with no cached fix returns null, which mapNotNull drops.
                lm.getLastKnownLocation(provider)
            } catch (_: SecurityException) {
                null
            }
        }.filter { location ->
            SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos <= STALE_NANOS
        }.maxByOrNull { it.elapsedRealtimeNanos }
    }

    /**
     * Request the current fix and translate the single-shot callback into a cancellable
     * suspension. Cancellation of the coroutine cancels the system's [CancellationSignal].
     * A missing fix leaves the request pending; a security failure resumes with null.
     */
    @SuppressLint("MissingPermission")
    private suspend fun currentLocation(
        lm: LocationManager,
        provider: String,
    ): Location? = suspendCancellableCoroutine { continuation ->
        val signal = CancellationSignal()
        // This is registered before the request starts, so a timeout or losing the race also
        // cancels the system request.
        continuation.invokeOnCancellation { signal.cancel() }
        try {
            LocationManagerCompat.getCurrentLocation(
                lm,
                provider,
                signal,
                ContextCompat.getMainExecutor(context),
            ) { location ->
                if (location != null && continuation.isActive) continuation.resume(location)
            }
        } catch (_: SecurityException) {
            // A permission revoked after hasPermission() shows up here. Resuming with null ends
            // the suspension instead of leaving it pending.
            if (continuation.isActive) continuation.resume(null)
        }
    }

    /**
     * Keep only the network and GPS providers that are enabled; a provider whose enablement
     * check fails is treated as disabled.
     */
    private fun enabledProviders(lm: LocationManager): List<String> =
        listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER).filter { provider ->
            runCatching { lm.isProviderEnabled(provider) }.getOrDefault(false)
        }

    private companion object {
        /**
         * This is the bound on the whole race across all enabled providers.
         */
        const val TIMEOUT_MS = 8_000L

        /** A fix whose elapsed-realtime age exceeds two minutes is not current duty evidence. */
        const val STALE_NANOS = 120_000_000_000L
    }
}
