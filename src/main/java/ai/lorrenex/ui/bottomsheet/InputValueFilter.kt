package ai.lorrenex.ui.bottomsheet

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import kotlin.text.Regex

// Accepts the edited amount only when its text matches the allowed pattern.
internal class InputValueFilter(private val regex: Regex, private val inputValue: MutableState<TextFieldValue>) : (TextFieldValue) -> Unit
{
    // Edits that don't match are dropped, so the field keeps its previous text, cursor and
    // selection. Whether empty text is accepted depends on the regex.
    override fun invoke(it: TextFieldValue)
    {
        if (it.text.matches(regex))
        {
            inputValue.value = it
        }
    }
}
