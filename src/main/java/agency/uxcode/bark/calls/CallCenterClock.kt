/*
 * Gives the current wall-clock time in milliseconds via System.currentTimeMillis.
 */
package agency.uxcode.bark.calls

internal object CallCenterClock : () -> Long by System::currentTimeMillis
