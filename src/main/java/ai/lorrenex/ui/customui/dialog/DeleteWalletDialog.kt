/*
 * A Compose confirmation dialog that asks the user to type a value into a single-line field before
 * deleting a wallet. The typed value lives in remembered state inside the composable, and a
 * remembered focus requester is both attached to the field and asked for focus when the dialog's
 * content appears. Delete hands the current text to onConfirm and then calls onDismiss. Cancel and
 * any outside dismiss request call only onDismiss, so the typed text is dropped when the dialog
 * leaves composition.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless holder that only namespaces the dialog composable; callers reach it as
 * DeleteWalletDialog.DeleteWalletDialogContent.
 */
object DeleteWalletDialog {

    /**
     * Shows the dialog while it is in composition. The caller decides when to stop showing it,
     * since onDismiss is called on every way out. The text given to onConfirm is passed as typed,
     * with no check made on it here.
     */
    @Composable
    fun DeleteWalletDialogContent(
        onDismiss: () -> Unit,
        onConfirm: (String) -> Unit
    ) {

        // TextFieldValue keeps the cursor and selection along with the text, so editing stays
        // stable across recompositions. Only its text part ever reaches onConfirm.
        var password by remember {
            mutableStateOf(TextFieldValue(""))
        }

        // Must be remembered so that the instance attached to the field and the one used by the
        // LaunchedEffect are the same. A new requester on each recomposition would be attached to
        // nothing when focus is requested.
        val focusRequester = remember { FocusRequester() }


        // Both buttons go into the confirmButton slot and no dismissButton is given. They
        // therefore share one 44dp row, split evenly by weight.
        AlertDialog(
            onDismissRequest = { onDismiss() },
            confirmButton = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {

                    // Closes the dialog without calling onConfirm.
                    TextButton(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        onClick = { onDismiss() },
                        content = {
                            StableText(text = "Cancel")
                        }
                    )


                    // onConfirm runs first, with the text as it is at the moment of the click, and
                    // onDismiss follows. A caller that reacts to both sees the confirmation before
                    // the close.
                    TextButton(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        onClick = {
                            onConfirm(password.text)
                            onDismiss()
                        },
                        content = {
                            StableText(text = "Delete")
                        }
                    )
                }
            },
            title = {
                StableText(text = "Delete wallet")
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Keyed on Unit, this runs once each time the dialog's content enters
                    // composition, so the keyboard opens on the field without a tap. It runs in the
                    // dialog's own window, where the requester is attached to the BasicTextField below.
                    LaunchedEffect(Unit) { focusRequester.requestFocus() }

                    // Capped at two lines with an ellipsis, so a long translated warning cannot
                    // push the field down the dialog.
                    StableText(
                        text = stringResource(R.string.warning_deleting_a_key_is_irreversible),
                        color = MaterialTheme.colorScheme.tertiary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        fontSize = 12.sp
                    )

                    // Draws the outlined frame with the theme's medium shape. The top padding is
                    // applied before the border, so it leaves a 16dp gap above the frame rather
                    // than inside it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(top = 16.dp)
                            .border(
                                1.dp,
                                MaterialTheme.colorScheme.outline,
                                MaterialTheme.shapes.medium
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Fixed 32dp height with vertical centering. This keeps the single-line
                        // field and its placeholder in the middle of the frame.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(32.dp)
                                .padding(horizontal = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Only the Delete button hands the text on. The Done action shown on
                            // the keyboard has no handler attached here.
                            BasicTextField(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(focusRequester),
                                value = password,
                                onValueChange = {
                                    password = it
                                },
                                textStyle = TextStyle(
                                    color = MaterialTheme.colorScheme.tertiary,
                                    fontSize = 16.sp
                                ),
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Ascii,
                                    imeAction = ImeAction.Done
                                ),
                                singleLine = true,
                                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                                decorationBox = { innerTextField ->
                                    // Placeholder shown while the field is empty
                                    if (password.text.isEmpty()) {
                                        // Drawn only while the field's text is empty, so it
                                        // disappears on the first typed character and returns when
                                        // the field is cleared. It uses onTertiary so it reads
                                        // differently from typed text in tertiary.
                                        StableText(
                                            modifier = Modifier
                                                .padding(start = 8.dp)
                                                .background(Color.Transparent),
                                            text = stringResource(R.string.enter_current_account_address),
                                            color = MaterialTheme.colorScheme.onTertiary,
                                            fontSize = 16.sp
                                        )
                                    }
                                    innerTextField()
                                }
                            )
                        }
                    }

                }
            },
            shape = RoundedCornerShape(size = 4.dp),
            containerColor = MaterialTheme.colorScheme.background,

            )
    }
}
