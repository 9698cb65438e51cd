package agency.uxcode.bark.chat

import agency.uxcode.bark.data.BarkDatabase

/**
 * BarkDatabase keeps its instance in a static field that outlives a test class, and with it the
 * chat rows of the previous class's stub, whose message ids and seqs start over: the next app
 * opens a database of its own.
 */
fun forgetDatabase() {
    BarkDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
