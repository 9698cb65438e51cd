package agency.uxcode.bark.ui

import agency.uxcode.bark.hiring.AvitoDialogLog

/**
 * Состояние переписки на экране Авито — журнал, идёт ли загрузка, текст проблемы,
 * занят ли экран, можно ли работать, и что сказать пользователю.
 */
data class AvitoDialogState(
    val журнал: AvitoDialogLog? = null,
    val isLoading: Boolean = false,
    val problem: String? = null,
    val isBusy: Boolean = false,
    val mayOperate: Boolean = false,
    val сказать: String? = null
)
