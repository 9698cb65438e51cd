/*
 * Pairs an optional ВложениеКПоказу with an optional string, either possibly null.
 */
package agency.uxcode.bark.ui

data class ИтогНабора(val набор: ВложениеКПоказу?, val скажи: String?)
