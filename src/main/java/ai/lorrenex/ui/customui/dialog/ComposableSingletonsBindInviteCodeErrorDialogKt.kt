/*
 * Holds the composable pieces of the invite-code error dialog as fields of one object, so each
 * lambda is built once and reused on every composition. These are two button labels, a row that
 * wires those labels to the skip and retry handlers of BindInviteCodeErrorDialog, an empty title
 * slot, and a message body. The row lambda refers to the label lambdas, so they are declared
 * before it.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.dialogButtonTextStyle

/**
 * Object ComposableSingletonsBindInviteCodeErrorDialogKt
 * 绑定邀请码错误弹窗的可组合单例对象。
 */
internal object ComposableSingletonsBindInviteCodeErrorDialogKt {
    // Content of the "skip" button
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(R.string.skip),
            style = MaterialTheme.colorScheme.dialogButtonTextStyle(),
        )
    }

    // Content of the "retry" button
    val `lambda-2`: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(R.string.retry),
            style = MaterialTheme.colorScheme.dialogButtonTextStyle(),
        )
    }

    // Button row: skip on the left, retry on the right, each taking half the width
    val `lambda-3`: @Composable () -> Unit = {
        Row(modifier = Modifier.fillMaxWidth().height(44.dp)) {
            // Both buttons have weight 1f and no fixed width, so the row's width is split evenly:
            // on a 360dp row each gets 180dp, and fillMaxHeight fills the 44dp height. Being first
            // in the Row puts skip at the start edge.
            TextButton(
                onClick = { BindInviteCodeErrorDialog.onSkip() },
                modifier = Modifier.weight(1f).fillMaxHeight(),
                content = `lambda-1`,
            )
            // Retry sits at the end edge and sends its click to BindInviteCodeErrorDialog.onRetry.
            TextButton(
                onClick = { BindInviteCodeErrorDialog.onRetry() },
                modifier = Modifier.weight(1f).fillMaxHeight(),
                content = `lambda-2`,
            )
        }
    }

    // Empty title slot
    val `lambda-4`: @Composable () -> Unit = {
    }

    // Error message, limited to two lines
    val `lambda-5`: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Text longer than two lines is cut and ends with an ellipsis, so the message never
            // grows the dialog past two lines of 14sp text.
            StableText(
                text = stringResource(R.string.bind_invite_code_error),
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
