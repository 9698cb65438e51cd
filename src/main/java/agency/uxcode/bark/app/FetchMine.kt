/*
 * Suspends until DevicesService.mine() yields its DeviceOut list, returned to the caller
 * unchanged.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.net.DeviceOut
import agency.uxcode.bark.net.DevicesService

suspend fun fetchMine(): List<DeviceOut> = DevicesService.mine()
