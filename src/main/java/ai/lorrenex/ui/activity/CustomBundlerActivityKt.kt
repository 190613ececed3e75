/*
 * Renders a form screen that collects a name and an RPC URL and passes both to
 * CustomBundlerViewModel when Save is tapped. The screen title and the name field's hint and label
 * switch on model.urlType.value (BUNDLER or RPC). The URL field is the same for both types. Both
 * fields keep their values in local remembered state. Only the Save action reads that state: it
 * forwards the plain text and the host Activity to saveBundler.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.data.local.BlockChainUrlType
import ai.lorrenex.ui.customui.CustomBundlerFieldTextView
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.TopStableAppBar
import ai.lorrenex.ui.viewmodel.CustomBundlerViewModel
import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CustomBundlerView(model: CustomBundlerViewModel) {
    // Field values live in remembered composition state, so they survive recomposition but not
    // leaving the composition. The view model never sees partial edits, only what is present when
    // Save is clicked.
    var bundlerName by remember { mutableStateOf(TextFieldValue("")) }
    var rpcUrl by remember { mutableStateOf(TextFieldValue("")) }
    // The cast requires the composition's context to be an Activity itself; any other Context type
    // makes it throw ClassCastException. The Activity is passed on to saveBundler.
    val activityContext = LocalContext.current as Activity
    // This when is exhaustive over the two enum values with no else branch. A new
    // BlockChainUrlType therefore needs a branch here and in the label choice further down, or the
    // code won't compile.
    val title = when (model.urlType.value) {
        BlockChainUrlType.BUNDLER -> stringResource(R.string.custom_bundler)
        BlockChainUrlType.RPC -> stringResource(R.string.custom_rpc)
    }

    Scaffold(
        topBar = {
            TopStableAppBar(title) {
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(horizontal = 12.dp)
                        .clickable(onClick = {}),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The lambda reads bundlerName.text and rpcUrl.text only when the click
                    // happens, so it sends the latest typed values. The TextFieldValue selection
                    // and composition data are dropped. Empty fields are sent as empty strings,
                    // because this screen does no validation.
                    val onSaveClick: () -> Unit = {
                        model.saveBundler(activityContext, bundlerName.text, rpcUrl.text)
                    }
                    // Only this text is wired to onSaveClick. The surrounding Row's click handler
                    // does nothing, so taps on its padding don't save.
                    StableText(
                        text = stringResource(id = R.string.save),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .widthIn(max = 200.dp)
                            .padding(start = 4.dp, end = 4.dp)
                            .clickable(onClick = onSaveClick)
                    )
                }
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 12.dp,
                    top = paddingValues.calculateTopPadding(),
                    end = 12.dp
                ),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {

            // Name input field; hint and label depend on the URL type
            val (placeholder, label) = when (model.urlType.value) {
                // For BUNDLER, the pair is destructured as (placeholder, label). The first string
                // becomes the hint and the second the field's item name.
                BlockChainUrlType.BUNDLER -> Pair(
                    stringResource(R.string.enter_bundler_name),
                    stringResource(R.string.bundler_name)
                )
                BlockChainUrlType.RPC -> Pair(
                    stringResource(R.string.enter_rpc_name),
                    stringResource(R.string.rpc_name)
                )
            }
            // ImeAction.Next sets the keyboard's action button here, while the URL field below
            // uses ImeAction.Done. Both fields otherwise share the default keyboard options.
            CustomBundlerFieldTextView(
                value = bundlerName,
                hint = placeholder,
                itemName = label,
                onValueChange = { bundlerName = it },
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Next)
            )

            // Show the RPC URL input field for both BUNDLER and RPC
            CustomBundlerFieldTextView(
                value = rpcUrl,
                hint = stringResource(R.string.enter_rpc_url),
                itemName = stringResource(R.string.rpc_url),
                onValueChange = { rpcUrl = it },
                requestFocus = false,
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done)
            )
        }
    }
}
