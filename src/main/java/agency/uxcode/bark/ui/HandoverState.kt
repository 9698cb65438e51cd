/*
 * Immutable screen state where every field has a default, so HandoverState() starts with no
 * people, no choice, no amount and no flags set.
 */
package agency.uxcode.bark.ui

data class HandoverState(
    val people: List<Person> = emptyList(),
    val chosen: Person? = null,
    val freeKopecks: Long? = null,
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val problem: String? = null,
) {
    data class Person(val id: String, val name: String, val hint: String)
}
