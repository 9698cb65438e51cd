/*
 * Serializable payload holding one integer field, upto_seq.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable data class ReadIn(val upto_seq: Int)
