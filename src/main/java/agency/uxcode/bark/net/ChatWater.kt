package agency.uxcode.bark.net

/** A chat's id together with a sequence number in that chat. */
data class ChatWater(val chatId: String, val seq: Long)
