package agency.uxcode.bark.ui

/**
 * прежнее is the attachment to keep; сообщение is null when everything fit.
 */
data class ИтогНабора(val прежнее: ВложениеКПоказу?, val сообщение: String?)
