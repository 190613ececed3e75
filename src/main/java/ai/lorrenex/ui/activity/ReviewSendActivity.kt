/*
 * Shows a summary of a pending transaction and asks for a password before it is sent.
 * onActivityReady copies a TransactionExtra from the intent into the view model.
 * ReviewSendContentView then lists the recipient, the amount and, when present, the fee. The
 * confirm button only sets the view model's loading flag, which opens the password sheet. The
 * sheet passes a typed or keystore-decrypted password to confirmPassword, and a
 * TRANSACTION_SUCCESS event from EventBus closes the activity.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.ReviewSendParamsData
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.ReviewSendViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ClipboardHelper
import unnamed.KeystoreCipher

class ReviewSendActivity : BaseTopBarLockActivity<ReviewSendViewModel>(ReviewSendViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: ReviewSendViewModel) {
        ReviewSendContentView()
    }

    @Composable
    override fun activityTitle():String {
        return stringResource(R.string.review_send)
    }

    /**
     * EventBus delivers this on the main thread; only the TRANSACTION_SUCCESS key finishes the
     * activity, and every other key is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        when (eventData.key) {
            "TRANSACTION_SUCCESS" -> {
                finish()
            }
        }
    }

    override fun onActivityReady() {
        // A missing bundle or parcel leaves the default transaction in place rather than throwing.
        val data = intent.getBundleExtra("BUNDLE_TRANSACTION")
        val transactionData = data?.getParcelable<TransactionExtra>("TRANSACTION_DATA")
        transactionData?.let { mViewModel.transaction = it }
    }
}

/**
 * The view model is scoped to the hosting ComponentActivity's store, so this composable throws a
 * cast error if it is hosted anywhere else.
 */
@Composable
public fun ReviewSendContentView() {
  val viewModel =
      viewModel<ReviewSendViewModel>(
          viewModelStoreOwner = LocalContext.current as ComponentActivity,
      )

  // The Activity cast supplies the context that confirmPassword needs on both the password path
  // and the biometric path.
  val context = LocalContext.current as Activity

  val scrollState = rememberScrollState()

  // The loading flag doubles as the password sheet's visibility: Confirm sets it to true and
  // dismissing sets it to false.
  val confirmVisible by viewModel.loading.collectAsState()

  val sendParams = viewModel.transaction

  val to = sendParams.to

  val value = sendParams.value

  val symbol = sendParams.symbol

  val feeValue = sendParams.feeValue

  val feeSymbol = sendParams.feeSymbol

  // The recipient and amount rows are always present; for example, value "0.5" and symbol "ETH"
  // give "0.5 ETH", with tokenAboutPrice as the secondary line.
  val paramsList =
      mutableListOf(
          ReviewSendParamsData(stringResource(R.string.send_to), to),
          ReviewSendParamsData(
              stringResource(R.string.amount),
              "$value $symbol",
              sendParams.tokenAboutPrice,
          ),
      )

  // The fee row is added only when feeSymbol has non-blank text, so a transaction without a fee
  // symbol shows two rows.
  if (!feeSymbol.isBlank()) {
    val feeParam =
        ReviewSendParamsData(
            stringResource(R.string.fee),
            "$feeValue $feeSymbol",
            sendParams.feeAboutPrice,
        )

    paramsList.add(feeParam)
  }

  Column {
    // Weight 1f gives the scrolling list all the height left over, which keeps the confirm button
    // fixed below it.
    Column(
        modifier =
            Modifier.fillMaxWidth().weight(1f).padding(12.dp).verticalScroll(state = scrollState),
    ) {
      paramsList.forEach { it ->

        ConstraintLayout(modifier = Modifier.fillMaxWidth().height(72.dp)) {
          // Only the label needs a named reference, because each value anchors 8dp after the
          // label's fixed 80dp width.
          val (pbName) = createRefs()

          StableText(
              text = it.paramName,
              color = MaterialTheme.colorScheme.onSecondary,
              fontSize = 14.sp,
              modifier =
                  Modifier.constrainAs(pbName) {
                    top.linkTo(anchor = parent.top)
                    bottom.linkTo(anchor = parent.bottom)
                    start.linkTo(anchor = parent.start)
                  }.width(80.dp),
          )

          // The recipient row is recognised by comparing its label with the send_to string and may
          // wrap to two lines; every other row gets a one-line value plus an optional secondary
          // line.
          if (it.paramName == stringResource(R.string.send_to))
              StableText(
                  text = it.paramValue,
                  color = MaterialTheme.colorScheme.tertiary,
                  fontSize = 18.sp,
                  overflow = TextOverflow.Ellipsis,
                  maxLines = 2,
                  modifier =
                      Modifier.constrainAs(createRef()) {
                        top.linkTo(anchor = parent.top)
                        bottom.linkTo(anchor = parent.bottom)
                        start.linkTo(anchor = pbName.end, margin = 8.dp)
                        end.linkTo(anchor = parent.end)
                        // fillToConstraints sizes the value to the space between the label and the
                        // parent's end, so the ellipsis applies within that width.
                        width = Dimension.fillToConstraints
                      },
              )
          else {
            Column(
                modifier =
                    Modifier.constrainAs(createRef()) {
                      top.linkTo(anchor = parent.top)
                      bottom.linkTo(anchor = parent.bottom)
                      start.linkTo(anchor = pbName.end, margin = 8.dp)
                      end.linkTo(anchor = parent.end)
                      width = Dimension.fillToConstraints
                    }.wrapContentHeight(),
            ) {
              StableText(
                  text = it.paramValue,
                  color = MaterialTheme.colorScheme.tertiary,
                  fontSize = 18.sp,
                  overflow = TextOverflow.Ellipsis,
                  softWrap = true,
                  maxLines = 1,
                  modifier = Modifier.padding(bottom = 2.dp),
              )

              // The secondary line, such as the approximate price, is drawn only when it is
              // non-blank.
              if (it.paramOther.isNotBlank())
                  StableText(
                      text = it.paramOther,
                      color = MaterialTheme.colorScheme.tertiary,
                      fontSize = 14.sp,
                      overflow = TextOverflow.Ellipsis,
                      softWrap = true,
                      maxLines = 1,
                      modifier = Modifier.padding(top = 2.dp),
                  )
            }
          }
        }
      }
    }

    // Confirm does not submit anything; it only sets loading so that the password sheet appears.
    ButtonMaxWidth(
        modifier = Modifier.padding(12.dp),
        text = stringResource(R.string.confirm),
        onClick = { viewModel.setLoading(isLoading = true) },
    )
  }

  if (confirmVisible) {
    ConfirmPasswordBottomSheet(
        confirmPassword = {
          viewModel.confirmPassword(password = it, context = context)
        },
        dismissRequest = { viewModel.setLoading(isLoading = false) },
        touchIdRight = {
          StableConfig.keystore.let {
            // When the keystore has no payment payload, biometric success does nothing; otherwise
            // the payload is decrypted with passwordKey and submitted like a typed password.
            if (it.payment != null)
                viewModel.confirmPassword(
                    KeystoreCipher.decryptPayload(it.passwordKey, it.payment!!),
                    context,
                )
          }
        },
        touchIdError = { ClipboardHelper.copyToClipboard(it) },
    )
  }
}
