/*
 * Shows an app-update prompt built from an AppVersionBean and opens its download link when the
 * user accepts. A singleton object keeps a Compose visibility flag, the current bean and a dismiss
 * callback. show sets all three, and CheckAppVersionDialogContent, which must sit in a
 * composition, reads them to draw the dialog. The dialog is drawn only when a bean is present and
 * reports hasNewVersion; otherwise the composable clears the flag. Cancel, update and outside
 * dismissal all run the caller's onDismiss, and update also opens the download page through
 * openUpdate.
 */
package ai.lorrenex.ui.customui.dialog

import ai.selbenex.utils.CommonUtil
import ai.lorrenex.R
import ai.lorrenex.data.bean.AppVersionBean
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object CheckAppVersionDialog {

    private val isVisible = mutableStateOf(false)
    /**
     * Replaced on every show; it is a no-op before the first call.
     */
    private var dismissRequest: () -> Unit = {}

    /**
     * Nullable and internal; the update button re-reads it at click time, so a later show changes
     * which bean is opened.
     */
    internal val appVersionState = mutableStateOf<AppVersionBean?>(null)

    /**
     * The bean is stored even when hasNewVersion is false. For example, show(bean with
     * hasNewVersion = false, cb) sets the flag, then the next composition sees the false field,
     * calls hide and returns, so nothing is drawn and cb is never run.
     */
    fun show(appVersionBean: AppVersionBean, onDismiss: () -> Unit) {
        isVisible.value = true
        appVersionState.value = appVersionBean
        dismissRequest = onDismiss
    }

    fun hide() {
        isVisible.value = false
    }

    @Composable
    fun CheckAppVersionDialogContent() {
        if (isVisible.value) {
            // Covers a visible flag with no bean; hiding here keeps the dialog off screen on later
            // recompositions until show is called again.
            if (appVersionState.value == null) {
                hide()
                return
            }
            // The !! relies on the null check just above, which has already returned for null.
            if (!appVersionState.value!!.hasNewVersion) {
                hide()
                return
            }
            // Read while composing, because composition locals such as LocalContext cannot be read
            // inside the click lambda.
            val context = LocalContext.current
            AlertDialog(
                shape = RoundedCornerShape(4.dp),
                containerColor = MaterialTheme.colorScheme.background,
                onDismissRequest = {
                    hide()
                    dismissRequest()
                },
                confirmButton = {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) without fill = false splits the row into equal halves, and
                        // each label fills its button and is centered within it.
                        TextButton(onClick = {
                            hide()
                            dismissRequest()
                        },
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                            content = {
                                Text(
                                    text = stringResource(R.string.setting_cancel),
                                    fontSize = 14.sp,
                                    color = MaterialTheme.colorScheme.onBackground,
                                    style = TextStyle(
                                        fontWeight = FontWeight.Medium,
                                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                                    ),
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        )

                        // Order here is: hide, notify the caller, then open the download page for
                        // the bean held at click time.
                        TextButton(
                            onClick = {
                                hide()
                                dismissRequest()
                                openUpdate(context, appVersionState.value!!)
                            },
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                            content = {
                                Text(
                                    text = stringResource(R.string.setting_update),
                                    fontSize = 14.sp,
                                    color = MaterialTheme.colorScheme.onBackground,
                                    style = TextStyle(
                                        fontWeight = FontWeight.Medium,
                                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                                    ),
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        )
                    }
                },
                title = {
                    Text(
                        text = appVersionState.value?.newVersion?.name ?: "",
                        fontSize = 16.sp,
                        color = MaterialTheme.colorScheme.onBackground,
                        style = TextStyle(
                            fontWeight = FontWeight.SemiBold,
                            platformStyle = PlatformTextStyle(includeFontPadding = false)
                        )
                    )
                },
                text = {
                    Text(
                        text = appVersionState.value?.newVersion?.description ?: "",
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onBackground,
                        style = TextStyle(
                            fontWeight = FontWeight.Normal,
                            platformStyle = PlatformTextStyle(includeFontPadding = false)
                        )
                    )
                }
            )
        }
    }

    private fun openInBrowser(context: Context, bean: AppVersionBean) {
        CommonUtil.openByBrowserInActivity(context, bean.newVersion.downloadUrl)
    }

    /**
     * Needs no dialog to be shown; it passes the given context on through openInBrowser, which
     * hands bean.newVersion.downloadUrl to CommonUtil.openByBrowserInActivity.
     */
    fun openUpdate(appContext: Context, bean: AppVersionBean) {
        openInBrowser(appContext, bean)
    }

}
