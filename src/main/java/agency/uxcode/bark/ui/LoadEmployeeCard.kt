package agency.uxcode.bark.ui

import agency.uxcode.bark.money.EmployeeCard

import androidx.compose.runtime.MutableState

/** Загрузить карточку сотрудника. */
suspend fun loadEmployeeCard(
    employeeId: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    card: MutableState<EmployeeCard?>,
) {
    // The caller's states are handed on unchanged, and this function sets none itself.
    загрузить(employeeId, loading, error, card)
}
