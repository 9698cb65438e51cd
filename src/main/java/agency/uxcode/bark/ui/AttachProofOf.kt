package agency.uxcode.bark.ui

import agency.uxcode.bark.app.PayoutsModel

/**
 * Attaches the given proof bytes through the payouts model.
 */
suspend fun attachProofOf(
    model: PayoutsModel,
    file: ByteArray,
) {
    // Exceptions from attachProof reach the caller, and any result it returns is discarded.
    model.attachProof(file)
}
