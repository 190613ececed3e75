/*
 * Shows a modal terms-of-service prompt in Compose that can only be left through its Exit or Agree
 * buttons, each of which simply forwards to the matching caller-supplied callback. The body text
 * is built from three string resources with the middle part tinted in the theme's primary color,
 * and tapping the text opens a service page through CommonUtil using the hosting Activity.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableAnnotatedText
import ai.selbenex.utils.CommonUtil
import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FirstOpenDialogContent(
    exit: () -> Unit,
    agree: () -> Unit,
) {
    // The composition must be hosted directly by an Activity, because this unchecked cast throws
    // ClassCastException for any other context.
    val context = LocalContext.current as Activity
    val backgroundColor = MaterialTheme.colorScheme.background
    val shape = RoundedCornerShape(4.dp)
    // The empty dismiss handler means back presses and outside taps do nothing. The dialog stays
    // on screen until the caller stops composing it, typically from within exit or agree.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons take weight 1f, so they split the 44dp-high row into equal halves.
                TextButton(
                    onClick = { exit() },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    content = { Text(text = "Exit") }
                )
                TextButton(
                    onClick = { agree() },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    content = { Text(text = "Agree") }
                )
            }
        },
        title = { Text(text = "Terms of Service") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The three resources are appended in order, and only the middle one gets the
                // primary-color span.
                val annotatedString = buildAnnotatedString {
                    append(stringResource(id = R.string.lorrenex_service))
                    withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.primary)) {
                        append(stringResource(id = R.string.lorrenex_service2))
                    }
                    append(stringResource(id = R.string.lorrenex_service3))
                }
                // The clickable modifier covers the whole text block, not just the highlighted
                // span. A tap anywhere in the body therefore opens the service page.
                StableAnnotatedText(
                    text = annotatedString,
                    modifier = Modifier
                        .wrapContentHeight()
                        .clickable { CommonUtil.openStableServicePage(context) },
                    textColor = MaterialTheme.colorScheme.tertiary,
                    fontSize = 14.sp
                )
            }
        },
        shape = shape,
        containerColor = backgroundColor,
    )
}

/** The name StartActivity calls [FirstOpenDialogContent] by. */
@Composable
fun firstOpenDialogContent(exit: () -> Unit, agree: () -> Unit) = FirstOpenDialogContent(exit, agree)
