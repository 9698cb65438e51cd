/*
 * Fetches one employee's card from the API with a GET and decodes the response as an EmployeeCard.
 */
package agency.uxcode.bark.money

import agency.uxcode.bark.net.ApiClient

object EmployeeCardService {
    suspend fun card(employeeId: String, year: Int? = null, month: Int? = null): EmployeeCard {
        // A null year or month is left out of the query instead of being sent.
        val params = buildMap<String, String> {
            year?.let { put("year", it.toString()) }
            month?.let { put("month", it.toString()) }
        }
        return ApiClient.get("/employees/$employeeId/card", EmployeeCard.serializer(), params)
    }
}
