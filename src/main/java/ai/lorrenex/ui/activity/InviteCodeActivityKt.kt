/*
 * Builds an invite-code entry screen in Compose with a single-line field, a hint label and a
 * bottom button. The field's text and a has-code flag live in two remembered MutableState holders,
 * read and written through small accessor functions. Each edit stores the new text and then sets
 * the flag from whether it is non-blank. Both the keyboard's Next action and the button pass the
 * current text and flag to toCreatePasswordActivity on InviteCodeViewModel. The flag also picks
 * the button caption.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.InviteCodeViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.findViewModel

/**
 * Thin accessors over MutableState.value; a write triggers recomposition of any composable that
 * read the same state.
 */
fun readTextFieldValue(state: MutableState<TextFieldValue>) = state.value
fun writeTextFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) { state.value = value }
fun readBooleanState(state: MutableState<Boolean>) = state.value
fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Precondition: must be hosted directly in a ComponentActivity, because LocalContext is cast to
 * Activity and ComponentActivity and a wrapped context would make the cast throw.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteCodeContent() {
    val activity = LocalContext.current as Activity
    // The view model is scoped to the hosting activity, so it is shared with anything else in that
    // activity requesting the same type.
    val model: InviteCodeViewModel = viewModel(LocalContext.current as ComponentActivity)
    // remember keeps these values across recompositions but not across activity recreation, so
    // typed text is lost on a configuration change.
    val inviteCodeText = remember { mutableStateOf(TextFieldValue("")) }
    val isHaveInviteCode = remember { mutableStateOf(false) }
    val inviteFocusRequester = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the content first enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        inviteFocusRequester.requestFocus()
    }
    ConstraintLayout(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        val (refLabel, refButton) = createRefs() // 创建约束引用
        // Transparent indicator colors remove the underline, leaving only the rounded
        // secondary-colored container.
        val textFieldColors = TextFieldDefaults.colors(focusedTextColor = Color.Black, unfocusedContainerColor = MaterialTheme.colorScheme.secondary, focusedContainerColor = MaterialTheme.colorScheme.secondary, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent, disabledIndicatorColor = Color.Transparent, cursorColor = Color.Black)

        // The same interaction source goes to the field and its decoration box so the box can
        // track the field's focus state.
        val interactionSource = remember { MutableInteractionSource() }
        // Order matters in onValueChange: the text is stored first and the flag is then derived
        // from it, e.g. "ab" gives true while "" or "   " gives false.
        BasicTextField(value = getInviteCodeText(inviteCodeText), interactionSource = interactionSource, onValueChange = {
            setInviteCodeText(inviteCodeText, it)
            setHaveInviteCode(isHaveInviteCode, getInviteCodeText(inviteCodeText).text.isNotBlank())
        }, textStyle = TextStyle(color = Color.Black, fontSize = 18.sp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next), keyboardActions = KeyboardActions(onNext = {
            model.toCreatePasswordActivity(activity, getInviteCodeText(inviteCodeText).text, isHaveInviteCode(isHaveInviteCode))
        }), singleLine = true, cursorBrush = SolidColor(MaterialTheme.colorScheme.primary), modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .padding(horizontal = 12.dp)
            .focusRequester(inviteFocusRequester), decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(value = getInviteCodeText(inviteCodeText).text, innerTextField = innerTextField, enabled = true, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                interactionSource = interactionSource,
                placeholder = { Text(stringResource(R.string.referrer_code_optional)) },
                shape = RoundedCornerShape(12.dp),
                contentPadding = TextFieldDefaults.contentPaddingWithoutLabel(top = 0.dp, bottom = 0.dp),
                colors = textFieldColors
            )
        })
        // The field has no constraints, so it sits at the top of the layout; it is 44dp tall,
        // which leaves a 10dp gap above this label at 54dp.
        StableText(stringResource(R.string.enter_the_invite_code_from_your_friend_you_ll_get_3_points), modifier = Modifier
            .padding(horizontal = 12.dp)
            .constrainAs(refLabel) {
                top.linkTo(parent.top, margin = 54.dp)
            }, color = MaterialTheme.colorScheme.onTertiary, fontSize = 14.sp)
        // The button's bottom edge ends up 24dp above the screen content's bottom: 12dp from the
        // layout padding plus the 12dp margin. Its click resolves the view model through
        // findViewModel, and the safe call means nothing happens if that returns null.
        ButtonMaxWidth(
            modifier = Modifier.constrainAs(refButton) {
                // 纵向约束：底部对齐再往上12dp
                bottom.linkTo(parent.bottom, margin = 12.dp)
            }, text = if (isHaveInviteCode(isHaveInviteCode)) {
                // Shown once the field holds non-blank text.
                stringResource(R.string.next)
            } else {
                // With an empty or blank field the same navigation still runs, passing the blank
                // text and false.
                stringResource(R.string.skip)
            }, onClick = {
                findViewModel<InviteCodeViewModel>(activity)?.toCreatePasswordActivity(activity, getInviteCodeText(inviteCodeText).text, isHaveInviteCode(isHaveInviteCode))
            }
        )
    }
}

/**
 * These private wrappers only delegate to the public accessors above.
 */
private fun getInviteCodeText(state: MutableState<TextFieldValue>) = readTextFieldValue(state)

private fun setInviteCodeText(state: MutableState<TextFieldValue>, value: TextFieldValue) { writeTextFieldValue(state, value) }

private fun isHaveInviteCode(state: MutableState<Boolean>) = readBooleanState(state)

private fun setHaveInviteCode(state: MutableState<Boolean>, value: Boolean) { writeBooleanState(state, value) }
