package agency.uxcode.bark.stub

object ShiftRoutes : Area {
    override fun route(c: Call): Reply? = null
}
