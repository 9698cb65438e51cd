package agency.uxcode.bark.shift

/**
 * A source of the device's current location for a duty event.
 */
interface DutyPointSource {
    /** Whether location permission is granted. */
    fun hasPermission(): Boolean

    /**
     * The location at the given time, or `null` when none can be obtained.
     */
    suspend fun point(nowMs: Long): DutyPoint?
}
