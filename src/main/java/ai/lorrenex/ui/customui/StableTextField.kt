/*
 * Renders an always-enabled, editable text input by driving Compose's BasicTextField and wrapping
 * its inner field in Material 3's TextFieldDefaults.DecorationBox, which supplies the container
 * shape, colors, padding and a hint placeholder. The caller owns the TextFieldValue and receives
 * every edit through onValueChange. One remembered MutableInteractionSource is shared by the field
 * and the decoration, so the decoration can react to the field's focus.
 */
package ai.lorrenex.ui.customui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.pearl
import unnamed.slate

/**
 * Some parameter defaults derive from others: maxLines is 1 when singleLine is true and
 * Int.MAX_VALUE otherwise, so passing only singleLine = false allows unlimited lines. Any color or
 * font size set inside textStyle is replaced by textColor and fontSize, because the style is
 * copied with those two values.
 */
@Composable
fun StableTextField(
    modifier: Modifier = Modifier,
    hint: String,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    textStyle: TextStyle = TextStyle.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = true,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    fontSize: TextUnit = 18.sp,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    placeholderTextColor: Color = slate,
    textColor: Color = Color.Black,
    contentPaddingValues: PaddingValues = TextFieldDefaults.contentPaddingWithoutLabel(
        top = 0.dp,
        bottom = 0.dp
    ),
    shape: Shape = RoundedCornerShape(12.dp),
    inputColors: TextFieldColors = TextFieldDefaults.colors(
        focusedTextColor = Color.Black,
        focusedContainerColor = pearl,
        unfocusedContainerColor = pearl,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent
    ),
    hintVerticalAlignment: Alignment.Vertical = Alignment.Top
) {
    // Remembered so the same instance survives recomposition; passing it to both BasicTextField
    // and DecorationBox lets the decoration read focus from the field and choose the focused or
    // unfocused colors from inputColors.
    val interactionSource = remember { MutableInteractionSource() }
    // The callback wrapper is remembered with onValueChange as its key, so a new lambda is made
    // only when the caller passes a different callback instance. fillMaxSize is appended to the
    // caller's modifier, so the field always takes the full bounds it is given.
    BasicTextField(
        value = value,
        onValueChange = remember(onValueChange) { { onValueChange(it) } },
        modifier = modifier.fillMaxSize(),
        enabled = true,
        readOnly = false,
        interactionSource = interactionSource,
        textStyle = textStyle.copy(
            color = textColor,
            fontSize = fontSize
        ),

        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = @Composable { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = value.text,           // 현재 텍스트 값
                innerTextField = innerTextField, // 실제 입력받는 텍스트
                enabled = true,               // 비활성화 없이 항상 입력 가능
                singleLine = singleLine,     // 한 줄 여부
                visualTransformation = visualTransformation,  // 변환 여부
                interactionSource = interactionSource, // 상호작용 상태 탐지
                placeholder = {
                    Row(
                        modifier = Modifier
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = hintVerticalAlignment

                    ){
                        // DecorationBox shows this placeholder only while value.text is empty. The
                        // Row fills the field, so hintVerticalAlignment places the hint at the
                        // top, center or bottom, and the hint uses the same fontSize as the typed
                        // text.
                        StableText(
                            text = hint,
                            modifier = Modifier.
                                wrapContentWidth().
                                wrapContentHeight(),
                            color = placeholderTextColor,
                            fontSize = fontSize,
                        )
                    }

                },
                shape = shape,
                colors = inputColors,
                contentPadding = contentPaddingValues,
            )
        }
    )
}
