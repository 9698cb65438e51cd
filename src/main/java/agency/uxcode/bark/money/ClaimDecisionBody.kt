package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

// ── Payloads ──────────────────────────────────────────────────────────────────

@Serializable data class ClaimDecisionBody(val reason: String)
