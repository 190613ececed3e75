/*
 * Shows a full-height modal sheet for sending a token and, once the demo-account check passes,
 * hands the typed recipient and amount to SendCoinCorporateViewModel. SendCoinCorporateBottomSheet
 * gets the corporate view model from the hosting ComponentActivity's store and wires the sheet
 * header: dismiss goes to dismissDialog and scan starts ScanActivity.
 * SendCorporateBottomSheetContent reads the token, balance and fee token from an
 * AssetDetailViewModel obtained through ActivityViewModels for the passed activity. It keeps
 * address and amount text in remembered state and filters the amount by regex. It takes in a
 * pending address from displayAmount once per non-blank value and derives the fiat line from the
 * token price on every recomposition.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.ui.activity.ScanActivity
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableFullModalBottomSheet
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.StableTextField
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinCorporateViewModel

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalTextStyle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.AsyncImage

import unnamed.ActivityViewModels
import unnamed.BalanceFormatter
import unnamed.CurrencyConverter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SendCoinCorporateBottomSheet(mActivity: Activity) {
    // The cast throws if the composition's context is not itself a ComponentActivity, for example
    // a wrapped context, so this composable must be hosted directly by one.
    val activity = LocalContext.current as ComponentActivity
    val assetDetailViewModel: AssetDetailViewModel = viewModel(
        viewModelStoreOwner = activity
    )
    // Passing the activity as owner makes this the same instance across recompositions and for any
    // other viewModel lookup of this type with that owner.
    val corporateViewModel: SendCoinCorporateViewModel = viewModel(
        viewModelStoreOwner = activity
    )
    // With skipPartiallyExpanded set, the sheet has no half-height stop and opens straight to full
    // expansion.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The reference handed to the content lambda is what the body links its top to, so the body
    // always starts below it.
    StableFullModalBottomSheet(stringResource(R.string.send),
        sheetState = sheetState,
        onDismissRequest = { corporateViewModel.dismissDialog() },
        onScanRequest = {
            ScanActivity.start(
                mActivity
            )
        },
        content = { constrainedLayoutReference ->
            SendCorporateBottomSheetContent(
                constrainedLayoutReference, mActivity, corporateViewModel
            )
        })
}

/**
 * Declared on ConstraintLayoutScope so it can call createRef and constrainAs in the sheet's
 * layout. mActivity serves both to look up the asset view model and as the context passed on to
 * the review step.
 */
@Composable
fun ConstraintLayoutScope.SendCorporateBottomSheetContent(
    constrainedLayoutReference: ConstrainedLayoutReference,
    mActivity: Activity,
    corporateViewModel: SendCoinCorporateViewModel
) {
    // Both operators are preconditions: the double bang throws if ActivityViewModels has nothing
    // for this activity, and the cast throws if the entry is another type.
    val mViewModel = ActivityViewModels.get(mActivity)!! as AssetDetailViewModel
    val fixedToken = mViewModel.token
    // The plain remember keeps both texts across recompositions but not across a configuration
    // change or the sheet leaving composition, after which both fields start empty again.
    var inputAddress by remember { mutableStateOf(TextFieldValue("")) }
    var inputValue by remember { mutableStateOf(TextFieldValue("")) }

    // 有待填入的地址时写入地址输入框，然后清空
    if (mViewModel.displayAmount.value.isNotBlank()) {
        // Because displayAmount is cleared right after the copy, each pending value is applied
        // once, and later recompositions keep whatever the user types. For example, a pending
        // value abc fills the field, displayAmount becomes empty, and the next pass skips this
        // block.
        inputAddress = TextFieldValue(mViewModel.displayAmount.value)
        mViewModel.displayAmount.value = ""
    }

    // Recomputed on every recomposition from the raw balance, decimals and point of the token.
    val balance = BalanceFormatter.Format.format(
        fixedToken.balance,
        fixedToken.decimals,
        fixedToken.point
    )
    val scrollState = rememberScrollState()

    // The column's top is linked to the header's bottom and its bottom to the parent, and
    // fillToConstraints makes its height exactly the space between. verticalScroll lets the form
    // scroll inside that space.
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .fillMaxWidth(1f)
            .background(MaterialTheme.colorScheme.background)
            .constrainAs(createRef()) {
                // Links to the header reference passed in from the sheet, not to parent.top.
                top.linkTo(constrainedLayoutReference.bottom)
                bottom.linkTo(parent.bottom)
                height = Dimension.fillToConstraints
            }
            .padding(12.dp)
    ) {
        StableText(
            text = stringResource(id = R.string.received_address),
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 14.sp,
            textAlign = TextAlign.Start,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // The address field takes any text with no filtering. It allows up to two lines inside a
        // fixed 56dp height, and Next moves focus onward.
        StableTextField(modifier = Modifier
            .fillMaxWidth(1f)
            .height(56.dp)
            .wrapContentSize(align = Alignment.TopStart),
            value = inputAddress,
            hint = stringResource(id = R.string.address_or_ens_name),
            onValueChange = {
                inputAddress = it
            },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next
            ),
            singleLine = false,
            maxLines = 2,
            fontSize = 16.sp,
            textColor = Color.Black,
            contentPaddingValues = PaddingValues(
                horizontal = 12.dp,
                vertical = 4.dp
            ), textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Start)
        )

        ConstraintLayout(
            modifier = Modifier
                .padding(top = 24.dp, bottom = 8.dp)
                .wrapContentHeight()
                .fillMaxWidth(1f)
        ) {
            // The amount label sits on the left and the formatted balance on the right, both
            // centred vertically in one row.
            val (leftAmountMark, rigAmountMark) = createRefs()
            StableText(
                text = stringResource(id = R.string.amount),
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
                modifier = Modifier.constrainAs(leftAmountMark) {
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                    top.linkTo(parent.top)
                }
            )
            // balance is substituted into the balance_s string resource.
            StableText(
                text = String.format(
                    stringResource(id = R.string.balance_s), balance
                ),
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.End,
                modifier = Modifier.constrainAs(rigAmountMark) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
            )
        }

        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth(1f)
                .wrapContentHeight()
                .background(
                    MaterialTheme.colorScheme.secondary,
                    shape = RoundedCornerShape(12.dp)
                )
        ) {

            val (inputValueTF, coinNameText) = createRefs()
            // The container and indicator colours are transparent so the rounded secondary
            // background drawn by this layout shows through the field.
            val colors = TextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.tertiary,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            )
            // 只允许空值或非负小数
            val regex = Regex("^$|^[0-9]+(\\.[0-9]*)?$")
            // The 95dp end margin keeps room for the token icon and symbol on the right.
            // fillToConstraints makes the field take the rest of the width.
            StableTextField(
                modifier = Modifier
                    .height(60.dp)
                    .wrapContentSize(align = Alignment.TopStart)
                    .constrainAs(inputValueTF) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end, margin = 95.dp)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.fillToConstraints
                    },
                hint = "0",
                value = inputValue,
                onValueChange = {
                    if (regex.matches(it.text)) {
                        // Only text that passes the regex is stored, so a rejected edit leaves the
                        // previous value in place. For example, 12. is kept so a fraction can
                        // follow, while .5, 1.2.3, -1 and 1,5 are refused.
                        inputValue = it
                    }
                },
                textStyle = LocalTextStyle.current.copy(
                    textAlign = TextAlign.Justify
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done
                ),
                singleLine = true,
                maxLines = 1,
                fontSize = 32.sp,
                textColor = Color.Black,
                contentPaddingValues = PaddingValues(12.dp),
                inputColors = colors
            )

            // widthIn caps the symbol at 100dp, and with a single line, no wrap and ellipsis
            // overflow, a long symbol is cut off.
            StableText(text = fixedToken.symbol, fontSize = 18.sp,
                maxLines = 1,
                softWrap = false,
                color = Color.Black,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .padding(end = 12.dp)
                    .widthIn(12.dp, 100.dp)
                    .constrainAs(coinNameText) {
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    })

            // The icon is placed between the field's end and the symbol's start and centred on the
            // field vertically. While the image loads or after it fails, it shows
            // activeIcon.lightIcon from getWalletManager().
            AsyncImage(
                model = fixedToken.img,
                placeholder = painterResource(getWalletManager().activeIcon.lightIcon),
                error = painterResource(getWalletManager().activeIcon.lightIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .constrainAs(createRef()) {
                        start.linkTo(inputValueTF.end)
                        end.linkTo(coinNameText.start)
                        top.linkTo(inputValueTF.top)
                        bottom.linkTo(inputValueTF.bottom)
                    })
        }

        // A blank amount is passed as 0.00, so calculate always gets a numeric-looking string.
        // Because of the regex, the text can otherwise only be digits with an optional fraction,
        // and a trailing dot such as 12. can reach calculate.
        StableText(
            text = CurrencyConverter.format(
                CurrencyConverter.calculate(
                    fixedToken.price,
                    inputValue.text.ifBlank { "0.00" })),
            color = MaterialTheme.colorScheme.onSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Start,
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp)
        )

        Row(
            modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth()
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets this inner row take the width its parent row gives it for the fee
            // label, divider and symbol.
            Row(modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically) {
                StableText(
                    text = stringResource(id = R.string.fee),
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.padding(end = 8.dp)
                )
                // A 0.5dp by 16dp bar in the tertiary colour serves as a vertical divider between
                // the fee label and the fee symbol.
                Box(
                    modifier = Modifier
                        .height(16.dp)
                        .width((0.5).dp)
                        .background(MaterialTheme.colorScheme.tertiary)
                )

                // The fee symbol comes from feeToken, which may differ from the token being sent
                // and shown beside the amount.
                StableText(
                    text = mViewModel.feeToken.symbol,
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .wrapContentHeight()
                        .wrapContentWidth()
                        .padding(start = 8.dp),
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }

    // This box is declared after the column and pinned to the same parent bottom, so it draws over
    // the lower edge of the scrolling column.
    Box(
        modifier = Modifier
            .constrainAs(createRef()) {
                bottom.linkTo(parent.bottom)
            }
            .background(MaterialTheme.colorScheme.background)
            .padding(12.dp)
    ) {
        // The button is enabled only when both texts are non-blank. A whitespace-only address
        // counts as blank, but an amount of 0 enables it.
        ButtonMaxWidth(
            enabled = !(inputValue.text.isBlank() || inputAddress.text.isBlank()),
            text = stringResource(R.string.next),
            onClick = {
                CheckDemoAccountDialog.runIfNotDemoAccount {
                    corporateViewModel.run {
                        // toReviewSendActivityResolverAddress receives the raw field texts, with no
                        // trimming. It runs only inside the callback passed to runIfNotDemoAccount.
                        toReviewSendActivityResolverAddress(mActivity, inputAddress.text, inputValue.text, mViewModel)
                    }
                }
            })
    }
}
