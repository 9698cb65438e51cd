package agency.uxcode.bark.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The category catalogue, cached locally. */
@Entity(tableName = "expense_category")
data class CategoryRow(
    @PrimaryKey val id: String,
    val code: String,
    val title: String,
    val needsRecipient: Boolean,
    val createsDebt: Boolean,
    /** The list's sort order. */
    val sortOrder: Int,
)
