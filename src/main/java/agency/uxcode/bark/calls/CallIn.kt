package agency.uxcode.bark.calls

import kotlinx.serialization.Serializable

/** Входящий звонок: id чата и вид звонка. */
@Serializable
data class CallIn(val chat_id: String, val kind: String)
