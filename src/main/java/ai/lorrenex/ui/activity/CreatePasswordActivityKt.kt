/*
 * Renders a password-creation screen with one masked input field, a checklist of four rules, and a
 * bottom button. Each edit to the field stores the new value and recomputes four flags: at least 8
 * characters, a lowercase letter, an uppercase letter and a digit. Those flags set the checklist
 * colours and decide whether submitting is allowed. Submitting goes through the keyboard's Next
 * action or the button, and both pass the plain text to navigateToConfirmPassword.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.CreatePasswordViewModel
import android.app.Activity
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import java.util.LinkedHashMap
import unnamed.ActivityViewModels

@Composable
fun CreatePasswordContent() {
    // The `as` cast throws ClassCastException when LocalContext is not itself an Activity, so this
    // composable must be hosted directly by one.
    val context = LocalContext.current as Activity
    // These values are held with remember rather than rememberSaveable, so the typed password and
    // the flags reset when the activity is recreated.
    val password = remember { mutableStateOf(TextFieldValue("")) }
    val isHaveEightChar = remember { mutableStateOf(false) }
    val isHaveOneLowChar = remember { mutableStateOf(false) }
    val isHaveOneUpperChar = remember { mutableStateOf(false) }
    val isHaveOneNumber = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // The LaunchedEffect keyed on Unit runs once when the screen enters composition. It runs after
    // the focusRequester modifier below is attached, so the field takes focus on first display.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    ConstraintLayout(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        // These colours are used only by the decoration box. The indicator colours are
        // transparent, so the field shows its rounded secondary-coloured container with no
        // underline.
        val inputColors = TextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            focusedContainerColor = MaterialTheme.colorScheme.secondary,
            unfocusedContainerColor = MaterialTheme.colorScheme.secondary,
            cursorColor = Color.Black,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
        // The same source is given to both BasicTextField and DecorationBox, so the decoration
        // sees the field's focus state and picks the focused or unfocused colours.
        val interactionSource = remember { MutableInteractionSource() }
        // Regex matches() must match the whole string, which is why each pattern is wrapped in
        // ".*". For example, "Abc12345" sets all four flags, "abc" sets only the lowercase flag,
        // and an empty string sets none.
        BasicTextField(
            value = password.value,
            interactionSource = interactionSource,
            onValueChange = {
                password.value = it
                isHaveEightChar.value = password.value.text.length >= 8
                isHaveOneLowChar.value = password.value.text.matches(".*[a-z].*".toRegex())
                isHaveOneUpperChar.value = password.value.text.matches(".*[A-Z].*".toRegex())
                isHaveOneNumber.value = password.value.text.matches(".*[0-9].*".toRegex())
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(
                onNext = {
                    val result = isHaveEightChar.value && isHaveOneLowChar.value && isHaveOneUpperChar.value && isHaveOneNumber.value
                    if (context is CreatePasswordActivity && result) {
                        // This path runs only when all four flags are true and the activity is a
                        // CreatePasswordActivity; otherwise pressing Next does nothing.
                        context.viewModel.navigateToConfirmPassword(context, password.value.text)
                    }
                }
            ),
            textStyle = TextStyle(color = Color.Black, fontSize = 18.sp),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            decorationBox = @Composable { innerTextField ->
                TextFieldDefaults.DecorationBox(
                    value = password.value.text,
                    visualTransformation = PasswordVisualTransformation(),
                    innerTextField = innerTextField,
                    singleLine = true,
                    enabled = true,
                    interactionSource = interactionSource,
                    colors = inputColors,
                    placeholder = { Text(text = stringResource(id = R.string.enter_password)) },
                    contentPadding = TextFieldDefaults.contentPaddingWithoutLabel(top = 0.dp, bottom = 0.dp),
                    shape = RoundedCornerShape(12.dp)
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 12.dp)
                .focusRequester(focusRequester)
        )
        // 创建一个空的LinkedHashMap
        val map = LinkedHashMap<String, Boolean>()
        // The keys are localized rule texts, and LinkedHashMap keeps this insertion order for the
        // checklist rows. If two resources resolve to the same text, the later put overwrites the
        // earlier one and one row is lost. Reading the flags here subscribes this scope to
        // recomposition when they change.
        map.put(stringResource(id = R.string.minimum_8_characters), isHaveEightChar.value)
        map.put(stringResource(id = R.string.must_include_at_least_1_lowercase_letter), isHaveOneLowChar.value)
        map.put(stringResource(id = R.string.must_include_at_least_1_uppercase_letter), isHaveOneUpperChar.value)
        map.put(stringResource(id = R.string.must_include_at_least_1_digit), isHaveOneNumber.value)
        Column(
            modifier = Modifier.constrainAs(createRef()) {
                    // The text field has no constraints, so it sits at the top of the layout. The
                    // 54 dp offset leaves room below its 44 dp height.
                    top.linkTo(parent.top, 54.dp)
                }
        ) {
            for (item: String in map.keys) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp, 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The `!!` cannot fail, because each item comes from map.keys. A met rule is
                    // tinted with the primary colour and an unmet rule with onTertiary.
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.createpassword_checked_icon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = if (map[item]!!) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onTertiary
                    )
                    // The text uses the same colour rule as its icon, so each row reads as met or
                    // unmet as a whole.
                    StableText(
                        text = item,
                        color = if (map[item]!!) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onTertiary,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(start = 4.dp)
                    )
                }
            }
        }
        stringResource(id = R.string.do_not_use_special_characters)
        // The button's enabled state uses the same four-flag test as the keyboard Next action.
        val result = isHaveEightChar.value && isHaveOneLowChar.value && isHaveOneUpperChar.value && isHaveOneNumber.value
        // The click looks up the view model through ActivityViewModels instead of casting the
        // activity. When that lookup returns null, the ?. call skips navigation.
        ButtonMaxWidth(
            modifier = Modifier.constrainAs(createRef()) {
                    // The button is anchored 12 dp above the bottom of the layout, apart from the
                    // field and checklist at the top.
                    bottom.linkTo(parent.bottom, 12.dp)
                },
            enabled = result,
            text = stringResource(R.string.create_password),
            onClick = {
                val viewModel = ActivityViewModels.findViewModel<CreatePasswordViewModel>(context)
                viewModel?.navigateToConfirmPassword(context, password.value.text)
            }
        )
    }
}
