/*
 * A stateless composable that draws an indeterminate spinner coloured from the current
 * MaterialTheme, so it follows theme changes.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Refresh header: a spinner in the primary colour. */
@Composable
fun ComposeRefreshHeader() {
    // Padding comes before size, so the 24 dp spinner sits inside a 48 dp square.
    CircularProgressIndicator(
        modifier = Modifier.padding(12.dp).size(24.dp),
        color = MaterialTheme.colorScheme.primary,
        strokeWidth = 2.dp
    )
}
