package agency.uxcode.bark.net

import kotlinx.serialization.builtins.ListSerializer

/** Barko's own device pairing/test wrapper, over [ApiClient]. */
object DevicesService {
    /**
     * The body is encoded to a JSON string with ApiClient.json and sent; the reply is decoded as
     * one DeviceOut.
     */
    suspend fun register(body: DeviceIn): DeviceOut =
        ApiClient.post("/devices", DeviceOut.serializer(), ApiClient.json.encodeToString(DeviceIn.serializer(), body))

    /** Barko's own devices = GET /devices. */
    suspend fun mine(): List<DeviceOut> = ApiClient.get("/devices", ListSerializer(DeviceOut.serializer()))

    /** POST /devices/forget — unpair one device. */
    suspend fun forget(pushToken: String) {
        // The device is picked out by its push token; no response body is read.
        ApiClient.postNoContent("/devices/forget", ApiClient.json.encodeToString(ForgetDeviceIn.serializer(), ForgetDeviceIn(pushToken)))
    }

    /** POST /devices/test — device self-test. */
    suspend fun test(): DeviceTestOut = ApiClient.post("/devices/test", DeviceTestOut.serializer())
}
