/*
 * Imports a wallet from user-entered text, with the import kind taken from the WALLET_TYPE extra.
 * That kind picks the title, the field hint and the button label. The activity closes when an
 * EventBus event keyed "WALLET_CREATE_SUCCESS" arrives on the main thread. ImportWalletView keeps
 * the entered text and an "all wallet versions" flag in remembered state. When the kind is
 * "Mnemonics", the button passes both to the ViewModel's importMn.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.StableTextField
import ai.lorrenex.ui.viewmodel.ImportWalletViewModel
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ColorPalette
import unnamed.currentViewModel

class ImportWalletActivity :
    BaseTopBarActivity<ImportWalletViewModel>(ImportWalletViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: ImportWalletViewModel) {
        ImportWalletView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        when(eventData.key) {
            "WALLET_CREATE_SUCCESS" -> this.finish()
        }
    }

    override fun onViewModelReady() {
        // Stored as-is and null when the extra is missing. Every string check in this file then
        // falls through to its default branch.
        viewModel.importedKey = intent.getStringExtra("WALLET_TYPE")
    }

    override fun onActivityReady() {

    }

    @Composable
    override fun activityTitle(): String {
        // For example, "GoogleDrive" gives the Google Drive title, while "PrivateKey", "Mnemonics"
        // and null all fall back to the generic import title.
        return when(viewModel.importedKey) {
            "GoogleDrive" -> stringResource(R.string.import_by_google_drive)
            "WatchOnly" -> stringResource(R.string.watch_only_wallet)
            else ->  stringResource(R.string.import_wallet)
        }
    }
}

@Composable
fun ImportWalletView() {
  val context = LocalContext.current
  // The cast requires the composable to be hosted by a ComponentActivity. The ViewModel is scoped
  // to that activity, not to this composable.
  val mViewModel: ImportWalletViewModel =
    viewModel(viewModelStoreOwner = context as ComponentActivity)
  ConstraintLayout(modifier = Modifier.fillMaxSize()) {
    val (addressTf, checkVersion) = createRefs()
    // Holds the raw field contents, including the selection, across recompositions.
    val importKey = remember {
      mutableStateOf(TextFieldValue(""))
    }
    // The kind "GoogleDrive" or an unknown kind gets the private-key hint through the else branch.
    var placeHolderText = when (currentViewModel<ImportWalletViewModel>(context)?.importedKey) {
      "PrivateKey" -> stringResource(R.string.import_your_private_key)
      "Mnemonics" -> stringResource(R.string.import_your_mnemonics_spaced_by_spaces)
      "WatchOnly" -> stringResource(R.string.enter_wallet_address)
      else -> stringResource(R.string.import_your_private_key)
    }
    val checkAllVersion = remember {
      mutableStateOf(false)
    }
    // Only "WatchOnly" shows "done", and every other kind shows "next".
    var buttonText = when (currentViewModel<ImportWalletViewModel>(context)?.importedKey) {
      "PrivateKey", "Mnemonics" -> stringResource(R.string.next)
      "WatchOnly" -> stringResource(R.string.done)
      else -> stringResource(R.string.next)
    }

    // The field is pinned to the top at a fixed 184dp height, and its text is aligned to the
    // top-left corner.
    StableTextField(
      hint = placeHolderText, value = importKey.value, onValueChange = {
        importKey.value = it
      }, textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Start),
      keyboardOptions = KeyboardOptions(
        imeAction = ImeAction.Done,
      ),
      contentPaddingValues = PaddingValues(12.dp),
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp)
        .height(184.dp)
        .wrapContentSize(Alignment.TopStart)
        .constrainAs(addressTf) {
          top.linkTo(parent.top)
        }
    )

    // The twelve colours are passed by position, so their order must follow the CheckboxColors
    // constructor's parameter order.
    Checkbox(checked = checkAllVersion.value,
      onCheckedChange = {
        checkAllVersion.value = it
      },
      colors = CheckboxColors(
        MaterialTheme.colorScheme.primary,
        Color.Transparent,
        Color.Transparent,
        Color.Transparent,
        ColorPalette.pearl,
        Color.Transparent,
        ColorPalette.pearl,
        ColorPalette.pearl,
        ColorPalette.pearl,
        ColorPalette.pearl,
        ColorPalette.pearl,
        ColorPalette.pearl
      ),
      modifier = Modifier
        .constrainAs(checkVersion) {
          // Placed 4dp below the text field and 4dp from the start edge.
          top.linkTo(addressTf.bottom, margin = 4.dp)
          start.linkTo(parent.start, margin = 4.dp)
        }
        .size(32.dp)
        .padding(8.dp))
    // Linked to both the top and bottom of the checkbox, so it is centred vertically beside it.
    StableText(
      text = stringResource(R.string.import_all_wallet_versions),
      color = MaterialTheme.colorScheme.onSecondary,
      modifier = Modifier
        .constrainAs(createRef()) {
          top.linkTo(checkVersion.top)
          bottom.linkTo(checkVersion.bottom)
          start.linkTo(checkVersion.end)
        }
        .clickable {
          // Flips the same state as the checkbox, so tapping the label works like tapping the box.
          checkAllVersion.value = !checkAllVersion.value
        },
      fontSize = 14.sp
    )
    // Enabled only for non-blank text, so input of only spaces, such as "   ", keeps the button
    // disabled.
    ButtonMaxWidth(
      enabled = importKey.value.text.isNotBlank(), text = buttonText,
      modifier = Modifier.constrainAs(createRef()) {
        bottom.linkTo(parent.bottom, margin = 12.dp)
      },
      onClick = {
        val importedKey = currentViewModel<ImportWalletViewModel>(context)?.importedKey
        if (importedKey == "Mnemonics") {
          // Passes the whole TextFieldValue and the current "all versions" flag to importMn.
          mViewModel.importMn(context, importKey.value, checkAllVersion.value)
        } else if (importedKey == "WatchOnly") {
          // no action for watch-only wallets
        }
      })
  }
}
