/*
 * Describes one app release: its version code and name, download URL, size, SHA-256 hash and
 * notes.
 */
package agency.uxcode.bark.app

import kotlinx.serialization.Serializable

/**
 * The defaults on size, sha256 and notes let serialized input leave those fields out.
 */
@Serializable
data class ВыпускПриложения(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val size: Long = 0L,
    val sha256: String = "",
    val notes: String = "",
)

/** Прежнее имя [ВыпускПриложения]. */
typealias VersionRecord = ВыпускПриложения
