/*
 * Renders the confirm-password screen: a single-line masked field, an instruction text and a Done
 * button inside a ConstraintLayout. The typed text lives in local Compose state and is compared
 * against the view model's password, and that comparison gates both the keyboard's Next action and
 * whether the button is enabled. Submitting calls the view model's submit with the hosting
 * activity. The composable must run inside a ComponentActivity, since the local context is cast to
 * both Activity and ComponentActivity.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.defaultButtonColor
import ai.lorrenex.ui.viewmodel.ConfirmPasswordViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun ConfirmPasswordContent() {
    // The cast throws if the composition is hosted by a context that is not an Activity.
    val context = LocalContext.current as Activity
    // Scoping the view model to the activity returns the same instance across recompositions,
    // shared with anything else in that activity that asks for ConfirmPasswordViewModel.
    val mViewModel = viewModel<ConfirmPasswordViewModel>(LocalContext.current as ComponentActivity)

    // Plain remember survives recomposition but not activity recreation, so the typed confirmation
    // starts empty again after a configuration change.
    var confirmPassword by remember { mutableStateOf(TextFieldValue("")) }
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, the effect runs once when the content enters composition and moves focus into
    // the field through the focusRequester modifier attached below.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 12.dp),
    ) {
        val inputColors = TextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedContainerColor = MaterialTheme.colorScheme.secondary,
            focusedContainerColor = MaterialTheme.colorScheme.secondary,
            cursorColor = Color.Black,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )

        // Remembered so the field and its decoration share one interaction source across
        // recompositions.
        val interactionSource = remember { MutableInteractionSource() }
        BasicTextField(
            value = confirmPassword,
            interactionSource = interactionSource,
            onValueChange = {
                // Input containing line breaks is ignored
                if (it.text.count { c ->
                        when (c) {
                            '\n' -> {
                                true
                            }

                            else -> {
                                false
                            }
                        }
                    } == 0) {
                    // An edit is accepted only if its whole text has no '\n'; pasting "ab\ncd"
                    // keeps the previous value instead of stripping the break.
                    confirmPassword = it
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 12.dp)
                .focusRequester(focusRequester),
            textStyle = TextStyle(
                color = Color.Black,
                fontSize = 18.sp,
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(onNext = {
                if (context is ConfirmPasswordActivity && context.viewModel.password == confirmPassword.text) {
                    // Reached only when the host is a ConfirmPasswordActivity and the typed text
                    // exactly equals its view model's password; otherwise pressing Next does
                    // nothing.
                    context.viewModel.submit(context)
                }
            }),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            visualTransformation = PasswordVisualTransformation(),
        ) {
            // Draws the container, rounded shape, placeholder and colours around the raw inner
            // field, and reads the same interaction source so its focus styling follows the field.
            TextFieldDefaults.DecorationBox(
                value = confirmPassword.text,
                innerTextField = it,
                enabled = true,
                singleLine = true,
                interactionSource = interactionSource,
                placeholder = { passwordAgainLabel() },
                visualTransformation = PasswordVisualTransformation(),
                colors = inputColors,
                isError = false,
                contentPadding = TextFieldDefaults.contentPaddingWithoutLabel(top = 0.dp, bottom = 0.dp),
                shape = RoundedCornerShape(12.dp),
            )
        }


        StableText(
            text = stringResource(R.string.re_enter_and_confirm_your_password),
            modifier = Modifier.constrainAs(createRef()) {
                // The field has no constraints, so it sits at the top-left and takes the first
                // 44dp; a 56dp top margin leaves a 12dp gap below it.
                top.linkTo(parent.top, 56.dp)
                start.linkTo(parent.start, 12.dp)
            },
            color = MaterialTheme.colorScheme.onSecondary,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
        )


        // The button gets its own remembered interaction source, so one flow instance persists
        // across recompositions.
        Button(
            onClick = { mViewModel.submit(context) },
            modifier = Modifier
                .constrainAs(createRef()) {
                    // Only the bottom edge is constrained; the width and the side insets come from
                    // fillMaxWidth and the horizontal padding.
                    bottom.linkTo(parent.bottom, 12.dp)
                }
                .height(44.dp)
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            enabled = if (context is ConfirmPasswordActivity) {
                // Case-sensitive string equality: with password "abc1", typing "abc" leaves the
                // button disabled, and adding "1" enables it.
                mViewModel.password == confirmPassword.text
            } else {
                // Outside ConfirmPasswordActivity the button stays enabled whatever has been
                // typed.
                true
            },
            shape = RoundedCornerShape(12.dp),
            colors = defaultButtonColor(),
            interactionSource = remember { ConfirmPasswordInteractionSource() },
        ) {
            doneButtonLabel()
        }
    }
}

/** The field's placeholder: the confirm-password label. */
@Composable
fun passwordAgainLabel() = `ComposableSingletons$ConfirmPasswordActivityKt`.passwordLabel()

/** The "Done" text inside the button. */
@Composable
fun RowScope.doneButtonLabel() = `ComposableSingletons$ConfirmPasswordActivityKt`.doneButtonContent(this)
