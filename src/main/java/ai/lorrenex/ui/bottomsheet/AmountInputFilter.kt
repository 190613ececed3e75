/*
 * Accepts a proposed text-field value into the shared state only when the regex matches its whole
 * text.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.jvm.internal.Lambda
import kotlin.text.Regex

private class AmountInputFilter(
    val regex: Regex,
    val inputValue: MutableState<TextFieldValue>,
) : Lambda<Unit>(1), (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        // matches needs the entire text to fit, so a rejected edit leaves the old value, cursor
        // included.
        if (regex.matches(it.text)) {
            inputValue.value = it
        }
    }
}
