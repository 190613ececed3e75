/*
 * Places a 0.5dp full-width divider in the theme's outline colour. It sits centred in a 24dp-tall
 * column, so it gives 24dp of spacing below a list with a line through the middle.
 */
package ai.lorrenex.ui.customui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 列表下方的间隔分割线
 * */
@Composable
fun StableListDividingLine() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider(
            thickness = .5.dp,
            color = MaterialTheme.colorScheme.outline
        )
    }
}
