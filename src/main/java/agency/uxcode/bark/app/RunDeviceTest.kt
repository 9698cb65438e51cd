/*
 * Suspends until DevicesService.test() yields a DeviceTestOut, passed straight back to the caller.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.net.DeviceTestOut
import agency.uxcode.bark.net.DevicesService

suspend fun runDeviceTest(): DeviceTestOut = DevicesService.test()
