package agency.uxcode.bark.net

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Parses the gateway's push frames into `GatewaySignal`. Unknown or
 * bad frames are ignored, never fatal. Malformed entries of a chats
 * frame are dropped individually without failing the set.
 */
internal object GatewayFrames {

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun parse(text: String): GatewaySignal? {
        // Malformed text and a non-object root, such as an array, both yield null.
        val root = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull()
            ?: return null
        return when (root.str("type")) {
            "hello" -> GatewaySignal.Hello(root.int("high_water"))
            "notifications" -> GatewaySignal.Notifications(root.int("high_water"))
            "typing" -> parseTyping(root)
            // The cross-device read set. A frame without usable
            // entries yields an empty set rather than a failure.
            "chats" -> parseChats(root)
            else -> null
        }
    }

    private fun parseTyping(frame: JsonObject): GatewaySignal? {
        // The chat id is lowercased; a frame without one is dropped.
        val chatId = frame.str("chat_id")?.lowercase() ?: return null
        // An empty chat_id passes the null check above, so it is rejected here.
        if (chatId.isEmpty()) return null
        return GatewaySignal.Typing(chatId = chatId, who = frame.str("who") ?: "")
    }

    private fun parseChats(frame: JsonObject): GatewaySignal.Chats {
        // A missing or non-array chats field means no entries.
        val entries = runCatching { frame["chats"]?.jsonArray }.getOrNull() ?: emptyList<JsonElement>()
        val readSet = entries.mapNotNull { element ->
            val obj = runCatching { element.jsonObject }.getOrNull() ?: return@mapNotNull null
            val chatId = obj.str("chat_id")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // A missing, non-numeric or out-of-Int-range seq reads as 0 (e.g. 3000000000), so the
            // next line drops that entry.
            val seq = obj.int("seq").toLong()
            if (seq > 0) ChatWater(chatId = chatId, seq = seq) else null
        }
        return GatewaySignal.Chats(readSet)
    }

    private fun JsonObject.str(name: String): String? =
        runCatching { this[name]?.jsonPrimitive?.content }.getOrNull()

    /**
     * Any missing, non-primitive, fractional or overflowing value reads as 0, so a hello without
     * high_water yields 0.
     */
    private fun JsonObject.int(name: String): Int = runCatching {
        this[name]?.jsonPrimitive?.content?.toIntOrNull()
    }.getOrNull() ?: 0
}
