package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/** Тело правки своей реплики. */
@Serializable
data class MessageEditIn(val body: String)
