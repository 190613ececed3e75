/*
 * Gathers fixed composables for the creation-success screen: content for a Google Drive backup
 * button, a drag handle for a bottom sheet, and a switch thumb. The drag handle is a full-width
 * outer strip with rounded top corners in the background color, and it centers a small bar drawn
 * in the outline color. The switch thumb matches the ones used elsewhere: 20 dp, white, with
 * corners rounded by SwitchDefaults.IconSize.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All three lambdas are object fields, so each is built once, when the object is first used, and
 * is shared by every call site.
 */
internal object `ComposableSingletons$CreateSuccessActivityKt` {

    /**
     * Has the same transparent background and 18 sp text as the Done and Get started button
     * contents.
     */
    val backupButtonContent: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(R.string.backup_on_google_drive),
            modifier = Modifier.background(color = Color.Transparent),
            fontSize = 18.sp
        )
    }

    // Drag handle shown on top of the bottom sheet.
    val sheetDragHandle: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colorScheme.background,
                    shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                )
                .wrapContentHeight()
                .padding(vertical = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            // This is the inner bar, 40 by 4 dp. Because the outer box wraps its content height
            // and adds 4 dp of vertical padding, the strip ends up 4 + 4 + 4 = 12 dp tall.
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .height(4.dp)
                    .background(
                        color = MaterialTheme.colorScheme.outline,
                        shape = MaterialTheme.shapes.medium
                    )
            )
        }
    }

    // White round thumb of the switch.
    val switchThumb: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(20.dp)
                .background(color = Color.White, shape = RoundedCornerShape(SwitchDefaults.IconSize))
        )
    }
}
