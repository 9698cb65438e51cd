package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Две кнопки решения в ряд. Слоты экраны называют leading / trailing, affirmative / negative или
 * secondary / primary; слева направо идут leading, affirmative, secondary, primary, negative,
 * trailing.
 */
@Composable
fun BarkDecisionButtons(
    modifier: Modifier = Modifier,
    leading: (@Composable RowScope.() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    affirmative: (@Composable RowScope.() -> Unit)? = null,
    negative: (@Composable RowScope.() -> Unit)? = null,
    secondary: (@Composable RowScope.() -> Unit)? = null,
    primary: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3)) {
        leading?.invoke(this)
        affirmative?.invoke(this)
        secondary?.invoke(this)
        primary?.invoke(this)
        negative?.invoke(this)
        trailing?.invoke(this)
    }
}
