package agency.uxcode.bark.calls

/** Как показывать длительность звонка и ролика. */
object CallFormat {
    /** «0:07», «12:45»; с часа — «1:02:03». */
    fun duration(seconds: Int): String {
        val часы = seconds / 3600
        val минуты = seconds % 3600 / 60
        val секунды = seconds % 60
        return if (часы > 0) "%d:%02d:%02d".format(часы, минуты, секунды) else "%d:%02d".format(минуты, секунды)
    }
}
