/*
 * Keeps app-wide toast state in a singleton: the show functions write the text, color, throwable
 * and fallback string id, then bump a version counter. The topSheet composable reads this state,
 * chooses the text and shows a top-centered SweetToast when the version has changed. Text is
 * chosen in this order: explicit text, then a StringIdException's resource, then the throwable's
 * message, then the fallback id. topSheet must be in the composition for any show call to appear.
 */
package ai.lorrenex.ui.customui.sweettoast

import ai.lorrenex.R
import ai.lorrenex.config.App
import ai.lorrenex.config.StringIdException
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.ErrorFilter
import unnamed.defaultToastColor

object TopToast {
    /**
     * Plain var, not state, so updating it causes no recomposition. It starts equal to
     * toastVersion, so nothing shows before the first show call.
     */
    private var lastToastId = 0
    /**
     * Compose state, so a show call that increments it recomposes topSheet.
     */
    private val toastVersion: MutableState<Int> = mutableStateOf(0)
    /**
     * An empty string means no explicit text, which sends topSheet into the throwable and resource
     * branches.
     */
    private val mutableMessage = MutableStateFlow("")
    private val message: StateFlow<String> = mutableMessage
    private val mutableColor = MutableStateFlow(defaultToastColor)
    private val color: StateFlow<Color> = mutableColor

    private var stringResId: MutableIntState = mutableIntStateOf(R.string.success)
    /**
     * An empty-message Throwable counts as no error, because its message passes isNullOrEmpty.
     */
    private var errorThrowable: MutableState<Throwable> = mutableStateOf(Throwable(""))

    @Composable
    fun topSheet() {
        val message1 = message.collectAsState()
        val color1 = color.collectAsState()
        var message2 = message1.value
        // Example: showThrowable(Exception("java.net.ConnectException: refused"), c, id) leaves
        // the text empty, so the network check matches and the RPC hint is shown.
        if (message2.isEmpty()) {
            val th = errorThrowable.value
            if (th is StringIdException) {
                // A StringIdException's own resource wins over both its message and the passed
                // resId.
                message2 = stringResource(id = th.getErrorStrId())
            } else {
                val thMessage = th.message
                // With no text and no error message, for example after showMessage(null, c,
                // R.string.success), the success string is shown.
                message2 = if (thMessage.isNullOrEmpty()) {
                    stringResource(id = stringResId.intValue)
                } else {
                    // Network failures are shown as a hint to switch the RPC node
                    if (thMessage.contains("java.net.UnknownHostException") ||
                        thMessage.contains("java.net.ConnectException") ||
                        thMessage.contains("java.net.SocketTimeoutException") ||
                        thMessage.contains("Unable to resolve host")
                    ) {
                        stringResource(id = R.string.rpc_node_timeout_please_change_rpc_in_settings_blockchains)
                    } else {
                        // Any other error message is shown only after passing through
                        // ErrorFilter.filter.
                        ErrorFilter.filter(thMessage)
                    }
                }
            }
        }
        // Each show call bumps toastVersion, so a toast appears once per call even when
        // recomposition runs this again. Two calls with the same text still show two toasts.
        // The view is set on every composition, so the toast is drawn while it is visible.
        val toast = SweetToast((App.appContext as App).createViewModelProvider())
        // Example: lastToastId 0 and one showMessage call make the version 1, so show runs once
        // and lastToastId becomes 1. Later recompositions at version 1 skip it.
        if (toastVersion.value != lastToastId) {
            lastToastId = toastVersion.value
            toast.show()
        }
        toast.setView(
            message2,
            0,
            color1.value,
            PaddingValues(top = 12.dp),
            Alignment.TopCenter,
        )
    }

    fun showMessage(text: String?, backgroundColor: Color, @StringRes resId: Int) {
        toastVersion.value++
        mutableColor.value = backgroundColor
        mutableMessage.value = text ?: ""
        // Resetting the throwable keeps an earlier error from replacing a later null-text message.
        errorThrowable.value = Throwable("")
        stringResId.intValue = resId
    }

    fun showThrowable(messageThrowable: Throwable, backgroundColor: Color, @StringRes resId: Int) {
        toastVersion.value++
        mutableColor.value = backgroundColor
        // Clearing the text forces topSheet to derive the message from the throwable or from
        // resId.
        mutableMessage.value = ""
        errorThrowable.value = messageThrowable
        stringResId.intValue = resId
    }
}
