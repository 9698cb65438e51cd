package agency.uxcode.bark.stub

object HiringCallRoutes : Area {
    override fun route(c: Call): Reply? = null
}
