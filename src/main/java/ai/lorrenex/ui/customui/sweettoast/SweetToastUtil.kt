/*
 * Draws a toast body as a composable: a box that fills the space it gets, is padded and aligned by
 * the caller, and holds a full-width row with a rounded background of the given color. The message
 * is centered white 14sp text that wraps and stops at three lines. The whole layout is measured
 * with the app's own density, so toast sizes follow the app rather than the host.
 */
package ai.lorrenex.ui.customui.sweettoast

import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.appDensity

/**
 * Stateless holder for the toast layout, so each call depends only on its arguments.
 */
object SweetToastUtil {
    @Composable
    fun setView(
        messageTxt: String,
        backgroundColor: Color,
        padding: PaddingValues,
        contentAlignment: Alignment,
    ) {
        // The toast is laid out with the app's own density instead of the host's
        CompositionLocalProvider(LocalDensity provides appDensity()) {
            // The caller's padding and alignment place the toast inside the full area, for example
            // top padding with Alignment.TopCenter for a top banner.
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = contentAlignment,
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                ) {
                    // The background is applied before the inner 8dp padding, so the colored
                    // rounded shape also covers that padding around the text.
                    Row(
                        modifier = Modifier.background(backgroundColor, RoundedCornerShape(12.dp))
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The extra 12dp horizontal padding keeps text off the rounded edges, and
                        // text past three lines is cut off.
                        StableText(
                            text = messageTxt,
                            softWrap = true,
                            maxLines = 3,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            style = TextStyle(color = Color.White),
                            modifier = Modifier.padding(horizontal = 12.dp).wrapContentHeight(),
                        )
                    }
                }
            }
        }
    }
}
