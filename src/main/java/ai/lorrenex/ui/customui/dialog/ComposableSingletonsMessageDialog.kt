/*
 * Holds shared composable lambdas for a message dialog. Three are empty slots, and two draw the
 * title and the message, reading `.value` from MessageDialog's title and message each time they
 * compose.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.ui.customui.StableText

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/**
 * Empty row content that draws nothing; `rowLambda-2` below is the same.
 */
val `rowLambda-1`: @Composable RowScope.() -> Unit = {}

val `rowLambda-2`: @Composable RowScope.() -> Unit = {}

val `lambda-3`: @Composable () -> Unit = {}

/**
 * Draws nothing when the title value is empty, so no blank centered line appears.
 */
val `titleLambda-1`: @Composable () -> Unit = {
    val title = MessageDialog.title
    if (title.value.isNotEmpty())
        StableText(title.value, Modifier.fillMaxWidth(), textStyle = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
}

val `messageLambda-1`: @Composable () -> Unit = {
    val message = MessageDialog.message
    Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start) {
        // Limits the message to two lines of 12 sp tertiary-colored text and ends longer text with
        // an ellipsis.
        StableText(message.value, color = MaterialTheme.colorScheme.tertiary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
