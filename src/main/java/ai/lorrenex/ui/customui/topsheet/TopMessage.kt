/*
 * A singleton that shows a short, coloured banner at the top of the screen and hides it again
 * after about two seconds. Callers use show or showThrowable, which write the private state flows
 * and Compose state and then start or restart a shared countdown. drawTopSheet collects those
 * flows, works out the text to display and renders it in a Popup. CountdownTask ticks every 100 ms
 * while holding the object's lock, and it clears the visible flag when the time runs out. A second
 * call while the banner is showing resets the countdown instead of adding another timer.
 */
package ai.lorrenex.ui.customui.topsheet

import ai.lorrenex.R
import ai.lorrenex.base.BaseActivity
import ai.lorrenex.config.StringIdException
import ai.lorrenex.ui.customui.StableText
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.Popup
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.ColorPalette
import unnamed.ErrorFilter

object TopMessage {
    /**
     * Each mutable flow is private and is exposed only through the read-only StateFlow beside it.
     */
    private val visibleState = MutableStateFlow(false)
    val visible: StateFlow<Boolean> = visibleState
    private val messageState = MutableStateFlow("")
    val message: StateFlow<String> = messageState
    private val colorState = MutableStateFlow(ColorPalette.gold)
    val color: StateFlow<Color> = colorState

    /**
     * These are Compose state rather than flows, so reading them inside drawTopSheet still
     * triggers recomposition when they change.
     */
    private var messageResId: MutableIntState = mutableIntStateOf(R.string.success)
    private var errorThrowable: MutableState<Throwable> = mutableStateOf(Throwable(""))
    /**
     * Non-null only while a countdown is running. startTimer creates it and CountdownTask clears
     * it.
     */
    private var timer: Timer? = null
    /**
     * Time left before hiding. One tick takes 100 ms, so 2000 means 20 ticks.
     */
    private var remainingMillis = 2000L

    @Composable
    fun drawTopSheet() {
        val isVisible = visible.collectAsState()
        val messageStr = message.collectAsState()
        val bgColor = color.collectAsState()

        // The text is chosen in this order: a non-empty message, then the resource of a
        // StringIdException, then the throwable's own message, then messageResId. For example,
        // show(null, c, R.string.success) sets the throwable to Throwable(""), whose message is
        // empty, so R.string.success is displayed.
        val text = messageStr.value.ifEmpty {
            when (val e = errorThrowable.value) {
                is StringIdException -> {
                    stringResource(e.getErrorStrId())
                }

                else -> {
                    val msg = e.message
                    when {
                        msg?.isNotEmpty() == true -> {
                            when {
                                // Network failures are matched by substrings in the message text,
                                // not by exception type. This also catches wrapped exceptions
                                // whose message names one of these classes.
                                msg.contains("java.net.UnknownHostException") ||
                                        msg.contains("java.net.ConnectException") ||
                                        msg.contains("java.net.SocketTimeoutException") ||
                                        msg.contains("Unable to resolve host") -> {
                                    stringResource(R.string.rpc_node_timeout_please_change_rpc_in_settings_blockchains)
                                }

                                else -> {
                                    ErrorFilter.filterErrorMessage(msg)
                                }
                            }
                        }

                        else -> {
                            stringResource(messageResId.value)
                        }
                    }
                }
            }
        }

        // The container width in pixels. The Popup lays out in its own window, so it needs this
        // value to match the screen width.
        var topWidth by remember {
            mutableFloatStateOf(0f)
        }

        val context = LocalContext.current
        // Visibility is hidden while the activity is not resumed, but the flag itself stays true.
        // If the activity resumes before the countdown ends, the banner appears again. Contexts
        // that are not a BaseActivity always count as resumed.
        val isActivityResumed = if (context is BaseActivity<*>) {
            context.isResumed
        } else {
            true
        }
        val finalVisible = isVisible.value && isActivityResumed

        AnimatedVisibility(
            visible = finalVisible,
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned {
                    topWidth = it.size.toSize().width
                }) {
            // The offset is an IntOffset, so the 30 is in pixels, not dp.
            Popup(alignment = Alignment.TopCenter, offset = IntOffset(0, 30)) {
                val density = LocalDensity.current
                // Subtracting 40 dp below leaves a 20 dp margin on each side.
                val dpValue = with(density) { topWidth.toDp() }
                Row(
                    modifier = Modifier
                        .width(dpValue - 40.dp)
                        .height(40.dp)
                        .animateEnterExit(
                            enter = slideInVertically(initialOffsetY = {
                                -it
                            }),
                            exit = slideOutVertically(targetOffsetY = {
                                -it
                            })
                        )
                        .pointerInteropFilter {
                            // Returning false passes the events on, so the tap detector below
                            // still receives them.
                            false
                        }
                        .pointerInput(Unit) {
                            // A tap hides the banner immediately. The timer keeps running and
                            // cancels itself when its count reaches zero.
                            detectTapGestures(onTap = {
                                visibleState.value = false
                            })
                        }
                        .background(bgColor.value, RoundedCornerShape(12.dp)),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    StableText(
                        text,
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 3
                    )
                }
            }
        }
    }

    /**
     * This locks the same monitor as CountdownTask.run, so resetting the time and checking the
     * timer cannot interleave with a tick.
     */
    @Synchronized
    private fun startTimer() {
        // Resetting the time here makes a repeated show extend the current countdown back to its
        // full length.
        remainingMillis = 2000
        if (timer == null) {
            timer = Timer()
            // The first tick runs with no delay, so the twentieth tick, at about 1900 ms, brings
            // the count to zero.
            timer!!.schedule(
                CountdownTask(),
                0,
                100
            )
        }
    }

    /**
     * A null or empty message falls back to msgId. The throwable is reset so that an earlier error
     * cannot supply the text.
     */
    fun show(message: String?, color: Color, @StringRes msgId: Int) {
        visibleState.value = true
        colorState.value = color
        messageState.value = message ?: ""
        errorThrowable.value = Throwable("")
        messageResId.intValue = msgId
        startTimer()
    }

    fun showThrowable(error: Throwable, color: Color, @StringRes msgId: Int) {
        visibleState.value = true
        colorState.value = color
        // The message is cleared so that the throwable decides the text.
        messageState.value = ""
        errorThrowable.value = error
        messageResId.intValue = msgId
        startTimer()
    }

    /**
     * A nested object member, so it reaches TopMessage's private state directly.
     */
    class CountdownTask : TimerTask() {
        override fun run() = synchronized(TopMessage) {
            remainingMillis -= 100
            if (remainingMillis <= 0) {
                visibleState.value = false
                timer!!.cancel()
                // A cancelled java.util.Timer cannot be scheduled again, so it is set to null and
                // the next startTimer creates a new one.
                timer = null
            }
        }
    }
}
