/*
 * Suspends until the handover model finishes sending; nothing is returned.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.HandoverModel

/** Отправить передачу. */
suspend fun sendHandover(model: HandoverModel) {
    model.send()
}
