/*
 * Draws a splash screen: a full-screen box painted with the theme's background colour holds a
 * column that centres one 128 dp logo image vertically and horizontally.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun SplashContent() {
    // The box's TopStart alignment has no visible effect here, because its only child, the column,
    // fills the whole box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background), // 使用主题背景色
        contentAlignment = Alignment.TopStart
    ) {
        // The centring comes from this column's arrangement and alignment.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The logo keeps a fixed 128 dp square size on every screen size.
            Image(
                painter = painterResource(id = R.drawable.stablewalletlogoblack),
                contentDescription = "",
                modifier = Modifier.size(128.dp)
            )
        }
    }
}
