/*
 * Draws a labelled single-line text input: a caption, then a rounded filled box holding a
 * BasicTextField. The caller owns the text state, passing the current TextFieldValue in and
 * getting edits back through onValueChange. Focus is opt-in: getFocus attaches a remembered
 * FocusRequester, and requestFocus also asks for focus once when the field first enters
 * composition. While the text is empty, a hint is drawn under the cursor.
 */
package ai.lorrenex.ui.customui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.ColorPalette

@Composable
fun CustomBundlerFieldTextView(
    value: TextFieldValue,
    hint: String,
    itemName: String,
    requestFocus: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    topPadding: Dp = 24.dp,
    getFocus: Boolean = true,
    onValueChange: (TextFieldValue) -> Unit
) {
    // Modifier for the text field; both branches fill the width, and only the getFocus branch adds
    // a focus requester.
    val focusRequester: Modifier = if (getFocus) {
        // remember keeps one FocusRequester across recompositions, so the modifier and the effect
        // below refer to the same instance.
        val focus = remember {
            FocusRequester()
        }
        // requestFocus only counts when getFocus is true; with getFocus false, focus is never
        // requested, whatever requestFocus says.
        if (requestFocus) {
            // Keyed on Unit, the effect runs once per entry into composition, not on every
            // recomposition, and after the focusRequester modifier is attached.
            LaunchedEffect(Unit) {
                focus.requestFocus()
            }
        }
        Modifier.fillMaxWidth().focusRequester(focusRequester = focus)
    } else {
        Modifier.fillMaxWidth()
    }

    // Caption above the box; topPadding (default 24.dp) spaces it from the content above.
    StableText(
        text = itemName,
        modifier = Modifier
            .padding(top = topPadding, bottom = 8.dp),
        color = MaterialTheme.colorScheme.tertiary,
        fontSize = 14.sp
    )
    Box(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                MaterialTheme.colorScheme.secondary,
                shape = MaterialTheme.shapes.medium
            ), contentAlignment = Alignment.TopStart
    ) {
        // A fixed 44.dp height with vertical centering keeps the single text line and the hint
        // aligned in the box.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Value and edits pass straight through, so the field shows only what the caller
            // supplies back after each change.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = focusRequester,
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 18.sp
                ),
                singleLine = true,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                visualTransformation = VisualTransformation.None,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                decorationBox = { innerTextField ->
                    if (value.text.isEmpty()) {
                        // The hint is drawn before innerTextField, so the cursor stays on top.
                        // softWrap false with visible overflow keeps a long hint on one line past
                        // the row's edge.
                        StableText(text = hint,
                            modifier = Modifier
                                .padding(start = 2.dp)
                                .background(Color.Transparent), fontSize = 18.sp, color = ColorPalette.slate,
                            overflow = TextOverflow.Visible, softWrap = false)
                    }
                    innerTextField()
                }
            )
        }
    }
}
