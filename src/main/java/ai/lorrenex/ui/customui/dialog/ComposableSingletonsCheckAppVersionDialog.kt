/*
 * Holds the composable lambdas for the app version dialog: the button labels, the new version's
 * name and its description. The name and description lambdas read
 * CheckAppVersionDialog.appVersionState.value and cast it to AppVersionBean. They must only be
 * composed while that state holds an AppVersionBean, or the cast fails at composition time. The
 * update label uses the localized update string with the shared button text style.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.data.bean.AppVersionBean
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import unnamed.buttonTextStyle

/**
 * Each lambda is stored once in a val, so every caller reuses the same instance instead of
 * creating a new lambda on each composition.
 */
internal object ComposableSingletonsCheckAppVersionDialog {
    //Button Content
    val buttonContent: @Composable RowScope.() -> Unit =
        ComposableSingletonsCheckAppVersionDialogKt1.`lambda-1`

    //Update Button Content
    val updateButtonContent: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(id = R.string.update),
            style = buttonTextStyle(MaterialTheme.colorScheme)
        )
    }

    //Version
    val versionNameContent: @Composable (() -> Unit) = {
        StableText(
            text = (CheckAppVersionDialog.appVersionState.value as AppVersionBean).newVersion.name,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }

    //Version Description
    val versionDescriptionContent: @Composable (() -> Unit) = {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The description is capped at two lines and ends in an ellipsis, so a long
            // description does not grow the dialog.
            StableText(
                text = (CheckAppVersionDialog.appVersionState.value as AppVersionBean).newVersion.description,
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
