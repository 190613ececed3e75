/*
 * Shows a wallet's mnemonic words so the user can back them up. onActivityReady copies the keypair
 * from the intent bundle into the view model's keypairState, and contentView draws
 * BackupMnemonicsContent only once that state is non-null. The composable looks up a
 * BackupMnemonicsViewModel tied to the activity and places the numbered words in a two-column grid
 * inside a rounded card. Below the grid sits a copy box, followed by a hint line and a done button
 * pinned to the bottom. Copying and finishing are both handed to the view model with the activity,
 * and the composable only keeps the copy label as local state.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.BackupMnemonicsViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.ClipboardHelper
import unnamed.ColorPalette

class BackupMnemonicsActivity : BaseTopBarLockActivity<BackupMnemonicsViewModel>(BackupMnemonicsViewModel::class.java) {

    @Composable
    override fun activityTitle(): String {
        return stringResource(id = R.string.backup_mnemonics)
    }

    override fun onActivityReady() {
        // The outer bundle must be present, or the !! throws here. If the bundle has no keypair
        // parcel, the state stays null and contentView draws nothing.
        viewModel.keypairState.value = intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable(
            "WALLET_KEYPAIR")
    }

    @Composable
    override fun contentView(mViewModel: BackupMnemonicsViewModel) {
        // Nothing is composed until the keypair has been set, so the word list below is only built
        // after onActivityReady has filled the state.
        mViewModel.keypairState.value?.let { BackupMnemonicsContent() }
    }
}

@Composable
fun BackupMnemonicsContent() {
    val mActivity = LocalContext.current as Activity
    // Passes the activity as the ViewModelStoreOwner, so this lookup uses the activity's view
    // model store rather than any nearer owner.
    val mViewModel = viewModel<BackupMnemonicsViewModel>(LocalContext.current as ComponentActivity)
    val copy = stringResource(R.string.copy)
    val copied = stringResource(R.string.copied)
    // Remembered, so after the first tap the label stays "copied" across recompositions and never
    // switches back while this composable stays in the composition.
    var copyText by remember { mutableStateOf(copy) }
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        // The card's reference is needed outside its own block, because the hint text below links
        // its top to the card's bottom.
        val (privateKeyLayout) = createRefs()
        ConstraintLayout(
            modifier = Modifier
                .background(
                    color = MaterialTheme.colorScheme.secondary,
                    shape = RoundedCornerShape(12.dp)
                )
                .constrainAs(privateKeyLayout) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    // Stretches the card between the parent's start and end. With the parent's
                    // 12dp horizontal padding, the card spans the full width minus 24dp.
                    width = Dimension.fillToConstraints
                }
                .wrapContentHeight()
                .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 24.dp)
        ) {
            val (mnLayout) = createRefs()
            // Re-split on every composition of this block, in the order the view model returns the
            // words.
            val mnList = mViewModel.splitMnemonicWords()
            LazyVerticalGrid(
                modifier = Modifier.constrainAs(mnLayout) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                },
                columns = GridCells.Fixed(2),
            ) {
                itemsIndexed(mnList) { index, word ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        StableText(
                            "${index + 1} ",
                            modifier = Modifier
                                .width(30.dp)
                                .padding(top = 3.dp),
                            color = ColorPalette.slate,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                        )
                        StableText(
                            word,
                            modifier = Modifier,
                            color = Color.Black,
                            fontSize = 20.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            val copyBoxLayout = createRef()
            Row(modifier = Modifier
                .background(MaterialTheme.colorScheme.background, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .constrainAs(copyBoxLayout) {
                    // The box sits 20dp below the grid and is centred between the card's edges.
                    // Its bottom link makes it the last item the card's wrapped height has to
                    // hold.
                    top.linkTo(mnLayout.bottom, 20.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                }
                .clickable {
                    // The mnemonic copy goes through the view model with the activity. The label
                    // change and the "copied" message follow it.
                    mViewModel.copyMnemonic(mActivity)
                    // Later taps copy again and show the toast again, but the label is already
                    // "copied".
                    copyText = copied
                    ClipboardHelper.showToast(copied)
                },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(id = R.drawable.copy_icon),
                    contentDescription = null,
                    modifier = Modifier.padding(end = 4.dp)
                )
                StableText(
                    copyText,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
        val textLayout = createRef()
        StableText(
            stringResource(R.string.copy_and_keep_your_mnemonics),
            Modifier.constrainAs(textLayout) {
                // The hint is anchored 12dp under the card and to the start edge only, so its
                // position follows the card's height.
                top.linkTo(privateKeyLayout.bottom, 12.dp)
                start.linkTo(parent.start)
            },
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onTertiary,
        )
        ButtonMaxWidth(
            Modifier.constrainAs(createRef()) {
                // Only the bottom edge is constrained, 12dp above the parent's bottom, so the
                // button stays at the foot of the screen whatever the card's height.
                bottom.linkTo(parent.bottom, 12.dp)
            },
            true,
            text = stringResource(R.string.done),
            onClick = { mViewModel.backupAndFinish(mActivity) }
        )
    }
}
