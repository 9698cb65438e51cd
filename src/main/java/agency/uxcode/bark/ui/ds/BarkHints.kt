package agency.uxcode.bark.ui.ds

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/**
 * One-time hints. Every hint target registers itself while it is on screen.
 * [choose] picks ONE never-seen hint among those currently on screen, waits
 * [SETTLE_MS], shows it as [current] and remembers its code so it is never
 * shown again. At most one hint is shown per instance.
 */
class BarkHints(
    private val memory: BarkHintMemory,
) {
    private val onScreen = mutableStateListOf<BarkHint>()
    /**
     * Null until load() finishes; choose() returns without picking while it is null.
     */
    private var seen: Set<String>? by mutableStateOf(null)
    /**
     * Plain field, not state: it only blocks a second choose() during the settle delay.
     */
    private var choosing = false
    private var spent by mutableStateOf(false)
    var current: BarkHint? by mutableStateOf(null)
        private set

    fun isReady(): Boolean = seen != null

    internal fun register(hint: BarkHint) {
        if (hint !in onScreen) onScreen.add(hint)
    }

    internal fun unregister(hint: BarkHint) {
        onScreen.remove(hint)
        if (current == hint) current = null
    }

    suspend fun load() {
        if (seen == null) seen = memory.seen()
    }

    /**
     * Picks at most one unseen hint among the registered targets. Returns at
     * once when a hint was already shown, one is being chosen or showing, or
     * the seen codes are not loaded yet.
     */
    suspend fun choose() {
        if (spent || choosing || current != null) return
        val seenNow = seen ?: return
        // Enum declaration order sets priority, so the first unseen registered entry wins.
        val hint = BarkHint.entries.firstOrNull { it in onScreen && it.code !in seenNow } ?: return
        choosing = true
        try {
            delay(SETTLE_MS)
            // Re-checked after the delay because the target may have left the screen meanwhile.
            if (spent || current != null || hint !in onScreen) return
            spent = true                    // at most one hint per instance
            seen = seenNow + hint.code      // mark as seen without reloading
            current = hint
            // Persisted after the hint is shown; if this throws, the hint stays shown and finally
            // still clears choosing.
            memory.remember(hint.code)
        } finally {
            choosing = false
        }
    }

    fun dismiss() { current = null }

    private companion object {
        const val SETTLE_MS = 300L
    }
}
