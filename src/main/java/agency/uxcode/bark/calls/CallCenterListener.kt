package agency.uxcode.bark.calls

private class CallCenterListener(
    private val center: CallCenter,
) {
    // Ждёт одного сигнала из канала пробуждения.
    suspend fun run() {
        // If the channel is closed, receive throws instead of returning.
        center.разбудить.receive()
    }
}
