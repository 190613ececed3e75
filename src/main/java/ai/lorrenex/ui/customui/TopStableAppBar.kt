/*
 * Draws a fixed-height top bar with a centered title, an optional back button, caller-supplied
 * action content and a thin divider underneath. The outer Column fixes the total height and
 * background. Inside it, the Material center-aligned app bar fills the space left above the
 * divider. The title row shows a remote image when a URL is given, using a painter while the image
 * loads or fails. The back button runs the caller's listener when one is passed.
 */
package ai.lorrenex.ui.customui

import ai.lorrenex.R
import ai.lorrenex.config.getWalletManager
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import unnamed.appFontFamily
import unnamed.topBarHeight

/**
 * When no painter is passed, the default comes from getWalletManager().activeIcon.lightIcon on
 * each composition. It is used only as the image's placeholder and error image.
 */
@Composable
fun TopStableAppBar(
    title: String,
    showBackIcon: Boolean = true,
    imageUrl: String? = null,
    defaultPainter: Painter = painterResource(getWalletManager().activeIcon.lightIcon),
    backListener: (() -> Unit)? = null,
    actions: @Composable () -> Unit = {},
) {
    // The cast runs on every composition, even when a backListener is given. The bar must
    // therefore be hosted where LocalContext is an Activity, or it throws ClassCastException.
    val activity = LocalContext.current as Activity
    val theme = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .height(topBarHeight())
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) lets the app bar take whatever height topBarHeight() leaves after the 0.5 dp
        // divider below it.
        CenterAlignedTopAppBar(
            title = {
                Row(
                    modifier = Modifier.fillMaxHeight(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a null URL, no image slot is reserved, so the title is centered on its
                    // own.
                    if (imageUrl != null) {
                        AsyncImage(
                            model = imageUrl,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            placeholder = defaultPainter,
                            error = defaultPainter
                        )
                    }
                    // The title is held to one line of at most 200 dp and ends in an ellipsis when
                    // too long, so a long name cannot grow the row into the back and action icons.
                    StableText(
                        text = title,
                        modifier = Modifier
                            .widthIn(max = 200.dp)
                            .padding(start = 4.dp, end = 4.dp),
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 18.sp,
                        fontFamily = appFontFamily(),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            navigationIcon = {
                if (showBackIcon) {
                    // Without a listener, fall back to the activity's own back handling
                    IconButton(onClick = {
                        if (backListener == null) {
                            activity.onBackPressed()
                        } else {
                            backListener()
                        }
                    }) {
                        Icon(
                            painter = painterResource(id = R.drawable.return_icon),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            },
            actions = {
                actions()
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
            ),
        )
        // The divider uses the outline color read from the theme at the top of the function.
        Divider(thickness = 0.5.dp, color = theme.outline)
    }
}
