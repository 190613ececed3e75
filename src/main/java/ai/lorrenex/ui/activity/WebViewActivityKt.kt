/*
 * Shows a web page screen: a top bar with back, minimize and close controls over a full-size host
 * for a supplied MathWebView, with a thin progress bar while the page loads. ContentView takes the
 * hosting WebViewActivity from the composition context and shares its WebViewModel. It then passes
 * the same WebView instance to WebViewContent, which embeds it through AndroidView. The caller
 * supplies the title, the load progress and a back handler that receives the WebView. Both
 * composables register dispose hooks, and the outer one destroys the WebView when ContentView
 * leaves the composition.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.TopStableAppBar
import ai.lorrenex.ui.customui.webview.MathWebView
import ai.lorrenex.ui.viewmodel.WebViewModel
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.ColorPalette

@Composable
fun ContentView(activityTitle: String, loadUrlProgress: Float, webView: MathWebView, onBackPressed: (MathWebView) -> Unit) {
    // The cast throws ClassCastException unless the composition's context is exactly a
    // WebViewActivity, so this screen can only be hosted directly by that activity.
    val activity = LocalContext.current as WebViewActivity
    // Scoping the ViewModel to the activity returns the activity's own instance, so state is
    // shared with it rather than held per composable.
    val mViewModel: WebViewModel = viewModel(viewModelStoreOwner = activity)
    Scaffold(
        topBar = {
            TopStableAppBar(
                title = activityTitle,
                backListener = { onBackPressed.invoke(webView) }
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .wrapContentWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier
                            .background(
                                color = ColorPalette.pearl,
                                shape = RoundedCornerShape(16.dp)
                            )
                            .height(32.dp)
                            .width(80.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.webview_minimize_icon),
                            contentDescription = "minimize",
                            modifier = Modifier
                                .size(20.dp)
                                .clickable {
                                    // This needs a page to have been loaded, because url is null
                                    // before any load and the !! would then throw.
                                    val url = webView.url!!
                                    mViewModel.o(activity, url, webView)
                                }
                        )
                        VerticalDivider(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                            thickness = 0.5.dp,
                            color = Color.Black
                        )
                        Image(
                            painter = painterResource(id = R.drawable.close_icon),
                            contentDescription = "close",
                            modifier = Modifier
                                .size(20.dp)
                                .clickable {
                                    // Close finishes the activity directly and does not go through
                                    // onBackPressed.
                                    activity.finish()
                                }
                        )
                    }
                }
            }
        },
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding()),
                contentAlignment = Alignment.TopStart
            ) {
                // The WebView is placed first so that the progress bar, drawn after it in the Box,
                // sits on top along the upper edge.
                WebViewContent(webView = webView)
                // Progress runs from 0 to 1, so 0.4f draws a bar 40% full and the bar is removed
                // once loading reaches exactly 1f.
                if (loadUrlProgress < 1f) {
                    LinearProgressIndicator(
                        progress = { loadUrlProgress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(3.dp),
                        color = MaterialTheme.colorScheme.primary,
                        trackColor = Color.Transparent,
                        strokeCap = StrokeCap.Round,
                    )
                }
            }
        }
    )

    // This call sits outside any effect, so it runs again on every recomposition of ContentView,
    // not just once.
    mViewModel.k(activity, webView)

    // Keying on Unit means onDispose fires only when ContentView leaves the composition, not on
    // recomposition, and the WebView cannot be used after destroy.
    DisposableEffect(Unit) {
        onDispose {
            webView.destroy()
        }
    }
}

@Composable
fun WebViewContent(webView: WebView) {
    // The factory returns the existing instance instead of creating one, so the WebView must not
    // already have a parent when this runs.
    AndroidView(
        factory = {
            webView
        },
        modifier = Modifier.fillMaxSize()
    )

    DisposableEffect(Unit){
        onDispose {
            // WebView is a ViewGroup, and this clears its child views when the host leaves the
            // composition.
            webView.removeAllViews()
        }
    }
}
