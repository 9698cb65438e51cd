/*
 * Fetches AvitoSummary from the analytics endpoint through ApiClient.get, decoding with its
 * generated serializer.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.net.ApiClient

object AvitoSummaryService {
    suspend fun load(): AvitoSummary =
        ApiClient.get("/hiring/analytics/assistant-summary", AvitoSummary.serializer())
}
