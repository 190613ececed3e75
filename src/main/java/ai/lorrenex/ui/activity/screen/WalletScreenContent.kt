/*
 * Draws the wallet header bar inside one full-width ConstraintLayout. On the left, a row shows the
 * current blockchain's logo, name and a downward arrow, and tapping it opens the switch-chain
 * sheet. On the right, corporate keystores get a second row that may show a corporate badge. Both
 * rows link to the parent's top and bottom, so they share vertical centring. The left row is
 * pinned to the start edge and the right row to the end edge. Chain data comes from StableConfig
 * and the placeholder icon from walletManager.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.walletManager
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.MainViewModel

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import coil.compose.AsyncImage

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun WalletScreenContent(mViewModel: MainViewModel, scope: CoroutineScope) {
    // Full width lets the end-linked badge row reach the right edge, while the height wraps to the
    // children.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {

        Row(
            modifier = Modifier
                .clickable {
                    // Tapping anywhere in the row, including the arrow, opens the switch-chain sheet.
                    openSwitchChainSheet(mViewModel, scope)
                }
                .fillMaxHeight()
                .wrapContentWidth()
                .constrainAs(createRef()) {
                    // Linking both top and bottom centres the row vertically in the layout.
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The light icon of walletManager.activeIcon is shown while the logo loads or if
            // it fails, so the slot is not left blank.
            AsyncImage(
                model = StableConfig.currentBlockChain?.logo,
                contentDescription = null,
                placeholder = painterResource(walletManager.activeIcon.lightIcon),
                error = painterResource(walletManager.activeIcon.lightIcon),
                modifier = Modifier.size(28.dp)
            )
            // With no chain selected the label is blank. The 200dp cap, together with Ellipsis and
            // no soft wrap, keeps a long chain name on one line and cuts it with an ellipsis
            // instead of pushing the arrow away.
            StableText(
                text = StableConfig.currentBlockChain?.name ?: "",
                modifier = Modifier
                    .widthIn(max = 200.dp)
                    .padding(start = 8.dp, end = 4.dp),
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 14.sp,
                font = FontFamily(Font(R.font.inter_regular)),
                textOverflow = TextOverflow.Ellipsis,
                softWrap = false
            )
            // The positional arguments are painter, a null contentDescription (the arrow is
            // decorative), the modifier and the tint.
            Icon(
                painterResource(R.drawable.dowmward_icon),
                null,
                Modifier.size(12.dp),
                MaterialTheme.colorScheme.tertiary
            )
        }

        // When keystoreState holds no keystore, nothing is drawn on the right side.
        StableConfig.keystoreState.value?.let { keystore ->
            if (keystore.isCorporateWallet()) {
                // Only corporate wallets get this right-hand row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier
                        .clickable {
                            // The tap hands its text to WalletScreenClipboardCopy, which passes it
                            // on to ClipboardHelper.copy.
                            WalletScreenClipboardCopy("")
                        }
                        .fillMaxHeight()
                        .constrainAs(createRef()) {
                            // The padding applied after constrainAs keeps the row's content 12dp
                            // in from the end edge.
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        }
                        .padding(end = 12.dp)
                ) {

                    // The badge appears only when getKeystoreVersion holds non-empty text.
                    // Otherwise the row stays in place but is empty, and it can still be tapped.
                    if (mViewModel.getKeystoreVersion().value.isNotEmpty()) {
                        // The badge has a fixed size of 60 by 16 dp and no description for
                        // accessibility.
                        Image(
                            painter = painterResource(R.drawable.wallet_corporate_logo_icon),
                            contentDescription = "",
                            modifier = Modifier
                                .width(60.dp)
                                .height(16.dp)
                        )
                    }
                }
            }
        }
    }
}
