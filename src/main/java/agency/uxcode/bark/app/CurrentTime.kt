/*
 * Gives wall-clock milliseconds since the Unix epoch from System.currentTimeMillis.
 */
package agency.uxcode.bark.app

fun currentTime(): Long = System.currentTimeMillis()
