package agency.uxcode.bark.calls

/**
 * Звуки звонка.
 */
interface CallSounds {
    /** Гудок набора — собеседника вызываем мы. */
    fun ringback()
    /** Мелодия входящего — звонят нам. */
    fun ringtone()
    /** Глушит звук. */
    fun silence()
}
