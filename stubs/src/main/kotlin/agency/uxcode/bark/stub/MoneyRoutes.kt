package agency.uxcode.bark.stub

object MoneyRoutes : Area {
    override fun route(c: Call): Reply? = null
}
