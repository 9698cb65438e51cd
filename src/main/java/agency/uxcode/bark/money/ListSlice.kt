package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/** A server list wire slice — `{items, total}` wrapped, not a bare array. */
@Serializable data class ListSlice<T>(val items: List<T>, val total: Int = 0)
