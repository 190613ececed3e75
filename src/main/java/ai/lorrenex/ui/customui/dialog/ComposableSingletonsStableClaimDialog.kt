/*
 * Provides two button-content lambdas that each draw the localized `get_started_and_claim` string
 * in the primary color at 12 sp.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

val `buttonLambda-1`: @Composable RowScope.() -> Unit = {
    StableText(stringResource(R.string.get_started_and_claim), color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
}

/**
 * Same content as `buttonLambda-1`, but a separate value, so editing one leaves the other
 * unchanged.
 */
val `buttonLambda-2`: @Composable RowScope.() -> Unit = {
    StableText(stringResource(R.string.get_started_and_claim), color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
}
