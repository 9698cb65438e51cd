package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/** Категория расхода. */
@Serializable
data class ExpenseCategory(
    val id: String,
    val code: String,
    val title: String,
    val kind: String = "expense",
    // Нужен ли получатель для расходов этой категории
    val needs_recipient: Boolean = false,
    val creates_debt: Boolean = false,
    val sort_order: Int = 0,
    val is_active: Boolean = true,
)
