/*
 * Camera readiness states, as chosen by CameraAccess.current.
 */
package agency.uxcode.bark.capture

/** готовность камеры. */
enum class CameraAvailability {
    READY,
    NOT_ASKED,
    DENIED,
    MISSING,
}
