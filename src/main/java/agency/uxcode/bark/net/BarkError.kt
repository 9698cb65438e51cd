package agency.uxcode.bark.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * One error type for two sources:
 *  - a server envelope that arrives with a non-2xx answer carrying
 *    `{code, message, hint, next_action, fields}`;
 *  - a transport code synthesized by the client when there was no answer,
 *    so there is no envelope.
 *
 * [message] is shown as the server sent it.
 */
class BarkError(
    val code: String,
    override val message: String,
    /** Hint from the envelope; null when the envelope had none. */
    val hint: String? = null,
    /** The next step for the user; joined under the message in [humanText]. */
    val nextAction: String? = null,
    /** Field-level messages from the envelope: field name → text. */
    val fields: Map<String, String> = emptyMap(),
    /** The HTTP status behind the answer; null when there was none. Decides
     * [kind] for codes that aren't classified by name. */
    val httpStatus: Int? = null,
    /** Transport sub-reason when the backend could not be reached; see [Unreachable]. */
    val unreachable: Unreachable? = null,
) : Exception(message) {
    /**
     * Whether a request that failed with this error is worth retrying.
     */
    enum class Kind { TRANSIENT, PERMANENT }

    val kind: Kind
        get() = when (code) {
            "timeout", "misconfigured", "network_error", "internal", "not_ready", "foreign_response" ->
                Kind.TRANSIENT
            "bad_payload", "bad_date" -> Kind.PERMANENT
            // Any other code: a status below 500 other than rate-limit (429) is a
            // directed answer about this request — retrying the same request
            // cannot fix it. 5xx or no status at all is presumed transient.
            else -> {
                val status = httpStatus
                // For an unnamed code, 404 gives PERMANENT, while 429, 503 or a null status gives
                // TRANSIENT.
                if (status != null && status < 500 && status != 429) Kind.PERMANENT else Kind.TRANSIENT
            }
        }

    /**
     * The text shown to the user: [message] and, when present, [nextAction],
     * each with its first letter capitalized, joined with ". ".
     */
    val humanText: String
        get() = listOfNotNull(message, nextAction)
            .map { it.replaceFirstChar(Char::uppercaseChar) }
            .joinToString(". ")

    /**
     * [message] with its first letter capitalized.
     */
    val reasonText: String
        get() = message.replaceFirstChar(Char::uppercaseChar)

    /**
     * Why the backend could not be reached, derived from the current [NetworkLink].
     */
    enum class Unreachable {
        /** No usable network: `NONE`, `WIFI_NO_INTERNET` or `UNKNOWN`. */
        OFFLINE,
        /** Cellular, validated or not. */
        MOBILE_BLOCKED,
        /** WiFi is up, yet the backend did not answer. */
        SERVER_SILENT;

        companion object {
            /**
             * There is no else branch, so every NetworkLink value must be mapped here for this to
             * compile.
             */
            fun of(link: NetworkLink): Unreachable = when (link) {
                NetworkLink.NONE,
                NetworkLink.WIFI_NO_INTERNET,
                NetworkLink.UNKNOWN,
                -> OFFLINE
                NetworkLink.WIFI -> SERVER_SILENT
                NetworkLink.CELLULAR,
                NetworkLink.CELLULAR_UNVALIDATED,
                -> MOBILE_BLOCKED
            }
        }
    }

    companion object {
        // Ignores unknown keys, so extra envelope fields don't fail the parse.
        private val lenient = Json { ignoreUnknownKeys = true }

        /**
         * Parses a non-2xx [body] as the envelope; if it isn't one (gateway
         * HTML, empty, proxy error) the answer is treated as foreign —
         * `internal` for 5xx, `foreign_response` for anything else — with a
         * generic message and next step.
         */
        fun fromEnvelope(body: String, status: Int): BarkError {
            // Any decode failure, whether malformed JSON or a missing field, becomes null instead
            // of throwing, so such a body takes the foreign path below.
            val parsed = runCatching { lenient.decodeFromString<Envelope>(body) }.getOrNull()
            if (parsed != null) {
                // A missing or null fields map becomes empty, so callers never see null.
                return BarkError(
                    code = parsed.code,
                    message = parsed.message,
                    hint = parsed.hint,
                    nextAction = parsed.nextAction,
                    fields = parsed.fields ?: emptyMap(),
                    httpStatus = status,
                )
            }
            // A gateway HTML page with 502 becomes "internal"; with 404 it becomes
            // "foreign_response". Both are TRANSIENT because both codes are named in kind.
            val foreign = status >= 500
            return BarkError(
                code = if (foreign) "internal" else "foreign_response",
                message = "сервер ответил не так, как мы ждём",
                nextAction = "попробуйте ещё раз, когда появится связь",
                httpStatus = status,
            )
        }

        /**
         * code and message have no defaults, so an envelope missing either one fails to decode and
         * is treated as foreign.
         */
        @Serializable
        private data class Envelope(
            val code: String,
            val message: String,
            val hint: String? = null,
            @SerialName("next_action") val nextAction: String? = null,
            val fields: Map<String, String>? = null,
        )
    }
}
