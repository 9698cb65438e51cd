/*
 * Renders a labelled outlined text field with at most one piece of guidance below it, chosen from
 * error and hint. The chosen guidance drives both the field's error outline and the caption lines
 * under it. An optional focus request moves focus into the field when it first enters composition.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

/**
 * Поле ввода: метка над полем, поле и подсказка под ним ([BarkFieldHint]: пояснение или ошибка —
 * что не так и что делать). Ошибка [error], если она есть, показывается вместо подсказки [hint].
 */
@Composable
fun BarkTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    hint: BarkFieldHint? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    leadingIcon: BarkIcon? = null,
    singleLine: Boolean = true,
    autoFocus: Boolean = false,
    error: BarkFieldHint? = null,
) {
    // The first of error, then hint, that is neither null nor BarkFieldHint.None wins, so an error
    // hides the hint. For example, error = None with hint = Help picks the Help, and both null
    // picks null.
    val подсказка = listOf(error, hint).firstOrNull { it != null && it != BarkFieldHint.None }
    val фокус = remember { FocusRequester() }
    // Keyed to Unit, the request runs once per entry into composition, not on every recomposition.
    // Any exception from the request is swallowed, so a failed request just leaves focus where it
    // was.
    if (autoFocus) LaunchedEffect(Unit) { runCatching { фокус.requestFocus() } }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
        // A blank label emits no Text at all, so no empty caption line or spacing is left above
        // the field.
        if (label.isNotBlank()) Text(label, style = BarkText.caption, color = BarkColors.textSub)
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().focusRequester(фокус),
            textStyle = BarkText.value,
            placeholder = placeholder?.let { { Text(it, style = BarkText.value, color = BarkColors.textSub) } },
            leadingIcon = leadingIcon?.let { { BarkIconView(it, size = BarkIconSize.Inline, tint = BarkColors.textSub) } },
            isError = подсказка is BarkFieldHint.Error,
            singleLine = singleLine,
            keyboardOptions = KeyboardOptions(capitalization = capitalization, keyboardType = keyboardType),
            shape = RoundedCornerShape(Bark.Radius.control),
        )
        // An Error adds two lines: what went wrong in the error colour, then what to do next in
        // the subdued colour. Help adds one line. None or null adds nothing.
        when (подсказка) {
            is BarkFieldHint.Help -> Text(подсказка.text, style = BarkText.caption, color = BarkColors.textSub)
            is BarkFieldHint.Error -> {
                Text(подсказка.what, style = BarkText.caption, color = BarkColors.error)
                Text(подсказка.next, style = BarkText.caption, color = BarkColors.textSub)
            }
            else -> Unit
        }
    }
}
