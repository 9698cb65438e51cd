package agency.uxcode.bark.stub

object ChatRoutes : Area {
    override fun route(c: Call): Reply? = null
    fun draft(s: StubState, text: String, messageId: String?): kotlinx.serialization.json.JsonObject = j("note" to text)
}
