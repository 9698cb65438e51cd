package agency.uxcode.bark.ui

import androidx.compose.runtime.DisposableEffectResult

// Releases the main buttons when the effect leaves the composition.
class MainButtonsDisposer(
    private val главные: ГлавныеКнопки?
) : DisposableEffectResult {
    override fun dispose() {
        // With a null holder, disposing does nothing and throws nothing.
        главные?.снять()
    }
}
