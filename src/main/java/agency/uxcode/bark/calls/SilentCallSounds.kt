package agency.uxcode.bark.calls

/** превью и тесты: никакого железа. */
object SilentCallSounds : CallSounds {
    /**
     * Every call is a no-op, so code under test can ring without audio hardware.
     */
    override fun ringback() {}
    override fun ringtone() {}
    override fun silence() {}
}
