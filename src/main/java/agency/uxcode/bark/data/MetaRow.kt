package agency.uxcode.bark.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Локальная метка «ключ — значение» (таблица `meta`). */
@Entity(tableName = "meta")
data class MetaRow(
    @PrimaryKey val key: String,
    val value: String,
)
