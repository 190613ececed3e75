package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import unnamed.dialogButtonTextStyle

/**
 * Object ComposableSingletonsCheckAppVersionDialogKt
 * 应用版本检查弹窗的可组合单例对象。
 */
internal object ComposableSingletonsCheckAppVersionDialogKt1 {
    // Content of the "cancel" button
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(R.string.cancel),
            style = MaterialTheme.colorScheme.dialogButtonTextStyle(),
        )
    }
}
