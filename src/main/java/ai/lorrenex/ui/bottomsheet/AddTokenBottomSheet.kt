/*
 * Shows a full-screen modal bottom sheet where the user enters a custom token for the current
 * chain and adds it through MainViewModel. The outer composable opens the sheet and passes its
 * layout scope and a parent reference to the content composable. The content composable picks an
 * EVM or Solana form from the chain type in StableConfig. Each form keeps its own text state and
 * recomputes a shared enabled flag on every edit using AddressValidator. Each form also returns a
 * closure that the Add button runs to submit the current text.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.config.StableConfig
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.CustomBundlerFieldTextView
import ai.lorrenex.ui.customui.StableFullModalBottomSheet
import ai.lorrenex.ui.customui.StableTextField
import ai.lorrenex.ui.viewmodel.MainViewModel
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.AddressValidator

/**
 * Bottom sheet for adding custom tokens
 * Supports both EVM and Solana chains
 *
 * @param addTokenSheetState State of the bottom sheet
 */
@Composable
fun AddTokenBottomSheet(addTokenSheetState: SheetState) {
    // Scoping to the hosting activity gives the sheet the same MainViewModel instance that owns
    // its visibility flag, so dismissing here hides the sheet everywhere that flag is read.
    val mainViewModel: MainViewModel = viewModel(LocalContext.current as ComponentActivity)
    StableFullModalBottomSheet(
        title = stringResource(R.string.add_token),
        sheetState = addTokenSheetState,
        onDismissRequest = { mainViewModel.setAddTokenSheetVisible(false) },
        content = {
            AddTokenBottomSheetContent(it, mainViewModel)
        }
    )
}

@Composable
private fun ConstraintLayoutScope.AddTokenBottomSheetContent(
    box_parent: ConstrainedLayoutReference,
    mainViewModel: MainViewModel
) {
    // Starts false, so Add stays disabled until a form's onValueChange finds valid input; only the
    // chosen form ever writes it.
    val enabled = remember { mutableStateOf(false) }
    val currentBlockChain = StableConfig.currentBlockChain
    // Stays a no-op when no chain is set or its type matches neither branch; then no form is
    // drawn, nothing sets enabled, and the button never activates.
    var addTokenFun: () -> Unit = {}
    if (currentBlockChain != null) {
        when (currentBlockChain.chain_type) {
            BlockChainTypes.EVM.chainType -> {
                // Calling the form during composition both draws its fields and yields the submit
                // action, so the action is refreshed on every recomposition.
                addTokenFun = evmAddTokenContent(box_parent, enabled, mainViewModel)
            }
            BlockChainTypes.SOLANA.chainType -> {
                addTokenFun = solanaAddTokenContent(box_parent, enabled, mainViewModel)
            }
            else -> {}
        }
    }

    // A fresh reference from createRef pins the button 12dp above the bottom of the parent,
    // independent of the form placed under box_parent.
    ButtonMaxWidth(
        modifier = Modifier.constrainAs(createRef()) {
            this.bottom.linkTo(parent.bottom, 12.dp)
        },
        enabled = enabled.value,
        text = stringResource(R.string.add),
        onClick = {
            if (enabled.value) {
                // Runs whichever form's closure was captured in the latest composition, so it
                // submits the text currently held in that form's state.
                addTokenFun.invoke()
            }
        }
    )
}

/**
 * EVM chain token address input
 */
@Composable
private fun ConstraintLayoutScope.evmAddTokenContent(
    box_parent: ConstrainedLayoutReference,
    enabled: MutableState<Boolean>,
    mainViewModel: MainViewModel
): () -> Unit {
    val hint = stringResource(R.string.token_contract_address)
    // remember keeps typed text across recompositions; a new composition of the form starts from
    // an empty field.
    val tokenContractAddress = remember { mutableStateOf(TextFieldValue("")) }
    Box(
        Modifier.constrainAs(createRef()) {
            // Places the field directly under the reference supplied by the sheet's content slot.
            this.top.linkTo(box_parent.bottom)
        }
    ) {
        StableTextField(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .height(184.dp)
                .wrapContentSize(Alignment.TopStart),
            hint,
            tokenContractAddress.value,
            {
                tokenContractAddress.value = it
                // The chain is read again at edit time; this form is only composed after the
                // non-null check in the content composable.
                val currentBlockChain = StableConfig.currentBlockChain!!
                // EVM needs only a valid address, so each keystroke sets the button state from the
                // full address text.
                enabled.value =
                    AddressValidator.isValid(currentBlockChain.chain_type, tokenContractAddress.value.text)
            },
            textStyle = LocalTextStyle.current.copy(
                textAlign = TextAlign.Start,
            ),
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions.Default,
            singleLine = false,
            fontSize = 18.sp
        )
    }
    // Captures the state holder rather than its text, so the address read here is the value at
    // click time.
    return {
        mainViewModel.addCustomEvmToken(tokenContractAddress.value.text)
    }
}

/**
 * Solana chain token address input with symbol
 */
@Composable
private fun ConstraintLayoutScope.solanaAddTokenContent(
    box_parent: ConstrainedLayoutReference,
    enabled: MutableState<Boolean>,
    mainViewModel: MainViewModel
): () -> Unit {
    val hint = stringResource(R.string.enter_token_contract_address)
    val tokenContractAddress = remember { mutableStateOf(TextFieldValue("")) }
    val symbolHint = stringResource(R.string.enter_token_symbol_e_g_usdt)
    val symbol = remember { mutableStateOf(TextFieldValue("")) }
    Column(
        Modifier
            .constrainAs(createRef()) {
                this.top.linkTo(box_parent.bottom)
            }
            .padding(horizontal = 12.dp)
    ) {
        // Enables the button only when the address is valid and the symbol is not blank. For
        // example, a valid address with symbol "" stays disabled, and adding "USDT" enables it.
        CustomBundlerFieldTextView(
            value = tokenContractAddress.value,
            itemName = hint,
            hint = stringResource(R.string.token_contract_address),
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Done
            ),
            topPadding = 12.dp,
            onValueChange = {
                tokenContractAddress.value = it
                val currentBlockChain = StableConfig.currentBlockChain!!
                enabled.value =
                    AddressValidator.isValid(currentBlockChain.chain_type, tokenContractAddress.value.text) && symbol.value.text.isNotBlank()
            },
        )

        // Repeats the same combined check, so filling the two fields in either order updates the
        // button correctly.
        CustomBundlerFieldTextView(
            value = symbol.value,
            itemName = symbolHint,
            hint = stringResource(R.string.symbol),
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Next
            ),
            onValueChange = {
                symbol.value = it
                val currentBlockChain = StableConfig.currentBlockChain!!
                enabled.value =
                    AddressValidator.isValid(currentBlockChain.chain_type, tokenContractAddress.value.text) && symbol.value.text.isNotBlank()
            },
        )
    }

    // Sends the raw text of both fields as typed, with no trimming.
    return {
        mainViewModel.addCustomSolanaToken(tokenContractAddress.value.text, symbol.value.text)
    }
}
