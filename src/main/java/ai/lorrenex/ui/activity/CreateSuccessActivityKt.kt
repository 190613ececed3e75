/*
 * Renders the screen shown after a wallet is created or imported, then takes the user through a
 * confirmation sheet before the keystore is saved. The backup button or the skip/next text records
 * the chosen path in walletSuccessType, sets the view model's flag and animates the sheet open.
 * The flag decides whether the ModalBottomSheet is in composition, so it is set before show()
 * runs. Confirming hides the sheet, clears the flag, and then either raises flagState to open the
 * Touch ID sheet or saves at once. The Touch ID sheet's success callback performs the same save
 * with the values chosen earlier.
 */
package ai.lorrenex.ui.activity

import ai.selbenex.utils.SystemUiUtils
import ai.lorrenex.R
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.PassWordType
import ai.lorrenex.data.local.WalletSuccessType
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.defaultButtonColor
import ai.lorrenex.ui.viewmodel.CreateSuccessViewModel
import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import unnamed.SkipTextColor

@Composable
fun CreateSuccessView(launcher: ActivityResultLauncher<Intent>) {
    // The composition's context is cast to ComponentActivity so the view model is scoped to the
    // activity rather than to this composable; a host that is not a ComponentActivity throws
    // ClassCastException here.
    val activity: ComponentActivity = LocalContext.current as ComponentActivity
    val model: CreateSuccessViewModel = viewModel(activity)
    // The same context is cast to Activity, which is used for the system bar sizes and passed on
    // to saveStableKeystore.
    val context = LocalContext.current as Activity
    val navigationHeight: Int = SystemUiUtils.getNavigationBarHeight(context)
    val statusHeight: Int = SystemUiUtils.getStateBarHeight(context)
    // System bar heights arrive in pixels and are converted with the current density; for example,
    // 72 px at density 3.0 gives 24 dp.
    val topHeight = LocalDensity.current.run { statusHeight.toDp() }
    val bottomHeight = LocalDensity.current.run { navigationHeight.toDp() }
    val exportBottomSheetSheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val coroutineScope = rememberCoroutineScope()
    // The flag lives in the view model and is read through collectAsState, so each setFlag call
    // recomposes this screen and adds or removes the sheet.
    val flag by model.flag.collectAsState()
    // useTouchId and walletSuccessType are remembered locals shared between the buttons that open
    // the sheet and the sheet's confirm callback; they reset if this composable leaves
    // composition.
    var useTouchId by remember { mutableStateOf(false) }
    var walletSuccessType by remember { mutableStateOf(WalletSuccessType.BACKUP) }
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The background image is centred in the parent, and the icon and title are placed against
        // its bottom edge.
        val (background) = createRefs()
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .constrainAs(background) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            painter = painterResource(id = R.drawable.createsuccess_backgroud),
            contentDescription = null
        )
        val mainIcon = createRef()
        Image(
            modifier = Modifier
                .constrainAs(mainIcon) {
                    // Only the bottom is constrained, so the icon's bottom meets the background's
                    // bottom and it sits horizontally at the parent's start.
                    bottom.linkTo(background.bottom)
                }
                .background(MaterialTheme.colorScheme.background),
            painter = painterResource(id = R.drawable.createsuccess_main_icon),
            contentDescription = null
        )
        val title = createRef()
        StableText(
            modifier = Modifier.constrainAs(title) {
                top.linkTo(background.bottom)
            },
            text = if (model.createPasswordType == CreatePasswordType.Created) {
                stringResource(R.string.wallet_created)
            } else {
                stringResource(R.string.wallet_imported)
            },
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 28.sp
        )
        // The skip reference is created before the backup button so the button can anchor above
        // the skip text even though that text is composed later.
        val (skip) = createRefs()
        // For ImportByDrive no backup button is composed, leaving the next text as the only way
        // on.
        if (model.createPasswordType != CreatePasswordType.ImportByDrive) {
            val bottomButton = createRef()
            // The order in onClick matters: the type is set first so the confirm step reads
            // BACKUP, the flag then brings the sheet into composition, and show() animates it.
            Button(
                onClick = {
                    walletSuccessType = WalletSuccessType.BACKUP
                    model.setFlag(true)
                    coroutineScope.launch { exportBottomSheetSheetState.show() }
                },
                modifier = Modifier
                    .constrainAs(bottomButton) {
                        bottom.linkTo(skip.top)
                    }
                    .height(44.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                shape = RoundedCornerShape(12.dp),
                colors = defaultButtonColor(),
                // Interaction source that drops all interactions
                interactionSource = object : MutableInteractionSource {
                    override val interactions: Flow<Interaction> = emptyFlow()
                    override suspend fun emit(interaction: Interaction) {}
                    // Reporting success without storing anything means the button gets no press or
                    // ripple feedback.
                    override fun tryEmit(interaction: Interaction): Boolean = true
                },
                content = {
                    StableText(text = stringResource(R.string.backup))
                }
            )
        }
        val skipText: String
        val skipColor: Color
        // The same control reads next in the primary colour for ImportByDrive and skip in
        // SkipTextColor otherwise; either way a click records SKIP.
        if (model.createPasswordType == CreatePasswordType.ImportByDrive) {
            skipText = stringResource(R.string.next)
            skipColor = MaterialTheme.colorScheme.primary
        } else {
            skipText = stringResource(R.string.skip)
            skipColor = SkipTextColor
        }
        StableText(
            modifier = Modifier
                .constrainAs(skip) {
                    // Linking both top and bottom to the parent's bottom with bias 1 pins the text
                    // to the bottom edge, lifted by the navigation bar height so it clears the
                    // system bar.
                    linkTo(
                        top = parent.bottom,
                        bottom = parent.bottom,
                        bias = 1f,
                        bottomMargin = bottomHeight
                    )
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .clickable {
                    // Skipping saves without a Drive backup.
                    walletSuccessType = WalletSuccessType.SKIP
                    model.setFlag(true)
                    coroutineScope.launch { exportBottomSheetSheetState.show() }
                }
                .padding(vertical = 12.dp)
                .fillMaxWidth()
                .wrapContentHeight(Alignment.CenterVertically),
            text = skipText,
            color = skipColor,
            fontSize = 18.sp,
            textAlign = TextAlign.Center
        )
    }
    // The sheet exists only while flag is true; a swipe or outside tap clears the flag through
    // onDismissRequest without saving.
    if (flag) {
        ModalBottomSheet(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            onDismissRequest = {
                model.setFlag(false)
            },
            sheetState = exportBottomSheetSheetState,
            shape = RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp),
            containerColor = Color.Transparent,
            dragHandle = {},
            contentWindowInsets = { WindowInsets(bottom = bottomHeight) }
        ) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .background(MaterialTheme.colorScheme.background)
            ) {
                // The switch sits at the top right and the confirm button at the bottom of a fixed
                // 220 dp panel.
                val (touchIdSwitch, confirmButton) = createRefs()
                Switch(
                    checked = useTouchId,
                    onCheckedChange = { useTouchId = it },
                    modifier = Modifier.constrainAs(touchIdSwitch) {
                        top.linkTo(parent.top, 24.dp)
                        end.linkTo(parent.end, 12.dp)
                    }
                )
                Button(
                    onClick = {
                        coroutineScope.launch { exportBottomSheetSheetState.hide() }.invokeOnCompletion {
                            model.setFlag(false)
                            // With Touch ID chosen, saving waits for the Touch ID sheet; otherwise
                            // the keystore is saved at once with useTouchId false and the recorded
                            // path.
                            if (useTouchId) {
                                model.flagState.value = true
                            } else {
                                model.saveStableKeystore(
                                    context = context,
                                    useTouchId = useTouchId,
                                    walletSuccessType = walletSuccessType,
                                    launcher = launcher
                                )
                            }
                        }
                    },
                    modifier = Modifier
                        .constrainAs(confirmButton) {
                            bottom.linkTo(parent.bottom, 24.dp)
                        }
                        .height(44.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = defaultButtonColor()
                ) {
                    StableText(text = stringResource(R.string.next))
                }
            }
        }
    }
    // The Touch ID sheet is shown while flagState holds true; dismissing it clears flagState and
    // nothing is saved.
    if (model.flagState.value) {
        ConfirmPasswordBottomSheet(
            type = PassWordType.TouchId,
            touchIdRight = {
                model.flagState.value = false
                model.saveStableKeystore(
                    context = context,
                    useTouchId = useTouchId,
                    walletSuccessType = walletSuccessType,
                    launcher = launcher
                )
            },
            touchIdError = {
            },
            dismissRequest = {
                model.flagState.value = false
            },
            confirmPassword = {
            }
        )
    }
}

/** Sets which step follows the sheet: a Drive backup or straight on. */
internal fun setWalletSuccessType(state: MutableState<WalletSuccessType>, type: WalletSuccessType) {
    // Only the holder's value changes, so any composable reading this state recomposes with the
    // new type.
    state.value = type
}
