package agency.uxcode.bark.ui

import agency.uxcode.bark.app.OperationModel

// ─── OperationRoute ──────────────────────────────────────────────────────────

private suspend fun операцияПовторить(model: OperationModel, localId: String) { model.retry(localId) }
