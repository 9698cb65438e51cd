package agency.uxcode.bark.ui

import agency.uxcode.bark.app.OperationModel

// ─── OperationRoute ──────────────────────────────────────────────────────────

internal suspend fun операцияПовторить(model: OperationModel, localId: String) { model.retry(localId) }
