/*
 * Shows a bottom sheet that asks the user to confirm a password, either by typing it or through a
 * password-free flow that uses a fingerprint helper. ConfirmPasswordBottomSheet picks the mode,
 * creates the one FingerprintIdentify instance, and passes the caller's callbacks down to
 * whichever content is chosen. InputPasswordContent keeps the typed text in local state and hands
 * it to confirmPassword only when the keyboard's Done action fires. Dismissing the sheet runs the
 * fingerprint cleanup before the caller's dismissRequest.
 */
package ai.lorrenex.ui.bottomsheet

import ai.selbenex.utils.SystemUiUtils
import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.local.PassWordType
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetBehaviorProperties
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetDialog
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetDialogConfig
import ai.lorrenex.ui.customui.dialog.FreePaymentDialog

import android.app.Activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import unnamed.FingerprintIdentify
import unnamed.TextStyles

/**
 * When no type is passed, the default is worked out at each call: TouchId if the keystore reports
 * free-pay support for the address, otherwise PlainText.
 */
@Composable
fun ConfirmPasswordBottomSheet(
    type: PassWordType = if (
        StableConfig.instance.keystore.isAddressSupportFreePay()
    ) {
        PassWordType.TouchId
    } else {
        PassWordType.PlainText
    },
    touchIdRight: () -> Unit,
    touchIdError: (msg: String) -> Unit,
    dismissRequest: () -> Unit,
    confirmPassword: (password: String) -> Unit,
) {
    // The composition's context must be an Activity; any other Context makes this cast throw.
    val activity = LocalContext.current as Activity
    // One instance for the sheet's life; the dismiss handler stops the one the content started.
    val fingerPrintIdentify = remember { FingerprintIdentify(activity) }
    // Built again on every recomposition; the Expanded state makes the sheet open fully expanded
    // instead of part-way.
    val properties =
        BottomSheetBehaviorProperties(state = BottomSheetBehaviorProperties.State.Expanded)
    // Every dismissal goes through this handler: a() runs only when c() returns true, and
    // dismissRequest is called after it either way.
    BottomSheetDialog(
        onDismissRequest = {
            if (fingerPrintIdentify.c()) {
                fingerPrintIdentify.a()
            }
            dismissRequest.invoke()
        },
        config = BottomSheetDialogConfig(
            disableBackgroundMask = true,
            properties = properties
        )
    ) {
        // PlainText gets the typed-password field; every other PassWordType, including the TouchId
        // default, goes to the password-free content.
        when (type) {
            PassWordType.PlainText -> {
                // Only confirmPassword reaches the text field, so touchIdRight and touchIdError
                // are never called in this mode.
                InputPasswordContent(confirmPassword, activity)
            }

            else -> {
                // Receives the same fingerprint instance the dismiss handler checks, so both act
                // on one object.
                FreePaymentDialog.PasswordFreeContent(
                    activity = activity,
                    passWordType = type,
                    confirmPassword = confirmPassword,
                    touchIdRight = touchIdRight,
                    touchIdError = touchIdError,
                    fingerprintIdentify = fingerPrintIdentify
                )
            }
        }
    }
}

/**
 * confirmPassword fires only on the IME Done action and gets the text exactly as typed, including
 * an empty string if nothing was entered.
 */
@Composable
fun InputPasswordContent(
    confirmPassword: (password: String) -> Unit,
    activity: Activity
) {
    // Starts empty and survives recomposition, but is lost once the sheet leaves the composition.
    val inputPasswordText = remember { mutableStateOf(TextFieldValue("")) }
    val scrollState = rememberScrollState()
    // 创建一个焦点请求对象
    val focusRequester = remember { FocusRequester() }
    // 在组合完成后请求焦点
    LaunchedEffect(Unit) {
        // Works because the focusRequester is attached to the BasicTextField below in the same
        // composition; LaunchedEffect(Unit) runs once each time this content enters the
        // composition.
        focusRequester.requestFocus()
    }
    // SystemUiUtils returns pixels; LocalDensity turns them into dp, e.g. 126 px at density 3.0
    // gives 42 dp.
    val navigationBarHeight = SystemUiUtils.getNavigationBarHeight(activity)
    val stateBarHeight = SystemUiUtils.getStateBarHeight(activity)
    val statusDp = with(LocalDensity.current) { stateBarHeight.toDp() }
    val navigationBarDp = with(LocalDensity.current) { navigationBarHeight.toDp() }
    // Modifier order matters: the background comes before imePadding and the bottom padding, so
    // the sheet colour also fills the space kept clear above the keyboard and navigation bar, and
    // verticalScroll lets the content scroll when the keyboard shrinks the space.
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .windowInsetsPadding(BottomSheetDefaults.windowInsets)
            .background(
                MaterialTheme.colorScheme.background,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .imePadding()
            .padding(bottom = navigationBarDp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Drag handle: a 4 dp high bar, 40 dp wide, set 4 dp below the top edge.
        Box(
            modifier = Modifier
                .width(40.dp)
                .wrapContentHeight()
                .padding(top = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(MaterialTheme.colorScheme.outline, MaterialTheme.shapes.medium)
            )
        }

        StableText(
            text = stringResource(R.string.enter_password),
            style = TextStyles.h3(MaterialTheme.colorScheme),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 36.dp),
            textAlign = TextAlign.Center
        )
        // The padding comes before the background, so the grey box sits 12 dp in from each side
        // and does not cover the 34 dp gap below it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 12.dp, end = 12.dp, bottom = 34.dp)
                .background(
                    MaterialTheme.colorScheme.secondary,
                    shape = MaterialTheme.shapes.medium
                ),
            contentAlignment = Alignment.Center
        ) {
            // 44 dp high with 12 dp padding on every side leaves 20 dp for the 18 sp text.
            // singleLine makes Enter trigger Done instead of adding a newline, and
            // PasswordVisualTransformation masks only what is shown, not the stored value.
            BasicTextField(
                value = inputPasswordText.value,
                onValueChange = {
                    inputPasswordText.value = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .padding(12.dp)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(color = Color.Black, fontSize = 18.sp),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
                keyboardActions = KeyboardActions(
                    onDone = {
                        confirmPassword.invoke(inputPasswordText.value.text)
                    }
                ),
                visualTransformation = PasswordVisualTransformation()
            )
        }
    }
}
