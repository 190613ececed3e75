/*
 * Shows a loading spinner: a 100 dp box with a 60 dp circular progress indicator centred in it,
 * coloured with the theme's primary colour.
 */
package ai.lorrenex.ui.customui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LoadingContent() {
    // The background colour is transparent, so the 8 dp rounded shape paints nothing visible and
    // the box only sets the spinner's footprint.
    Box(
        modifier = Modifier
            .size(100.dp)
            .background(Color.Transparent, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        // A 60 dp indicator in the 100 dp box leaves a 20 dp margin on each side.
        CircularProgressIndicator(
            modifier = Modifier.size(60.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 5.dp
        )
    }
}
