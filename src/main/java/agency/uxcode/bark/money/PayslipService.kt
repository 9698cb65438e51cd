/*
 * Fetches one employee's payslip for a period by GET on /payslip/{employeeId}, sending year and
 * month as query parameters and decoding with Payslip's serializer.
 */
package agency.uxcode.bark.money

import agency.uxcode.bark.net.ApiClient

object PayslipService {
    suspend fun load(employeeId: String, period: PayslipPeriod): Payslip {
        return ApiClient.get(
            path = "/payslip/$employeeId",
            serializer = Payslip.serializer(),
            query = mapOf(
                "year" to period.year.toString(),
                "month" to period.month.toString(),
            ),
        )
    }
}
