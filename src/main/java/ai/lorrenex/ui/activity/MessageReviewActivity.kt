/*
 * Builds the Compose screen for reviewing one message, with MessageReviewViewModel holding all of
 * its state. activityTitle reads the MessagePreview from the intent, hands it to the view model
 * and starts the detail fetch, and onActivityReady passes the approval flag to setLoading.
 * contentView shows the detail once messageDetailState holds a value. It also shows an approval
 * sheet when the view model reports one open, and a password sheet while the view model is in
 * reject mode. Both sheets report their results back to the view model, which decides what
 * confirming or dismissing does.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.MessagePreview
import ai.lorrenex.data.local.DoubleRowMsgContent
import ai.lorrenex.data.local.MessageReviewItemData
import ai.lorrenex.data.local.MessageType
import ai.lorrenex.data.local.TextMsgContent
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.bottomsheet.MessageApproveBottomSheet
import ai.lorrenex.ui.viewmodel.MessageReviewViewModel

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import unnamed.ClipboardHelper
import unnamed.CurrencyConverter
import unnamed.KeystoreCipher

/**
 * The view model class is passed to the base class, which provides the mViewModel instance used in
 * activityTitle and onActivityReady.
 */
class MessageReviewActivity : BaseTopBarLockActivity<MessageReviewViewModel>(MessageReviewViewModel::class.java) {
    
    @Composable
    override fun contentView(mViewModel: MessageReviewViewModel) {
        // 显示消息审核内容
        if (mViewModel.messageDetailState.value != null) {
            MessageReviewContent()
        }
        
        // 如果存在审批弹窗，显示ApproveBottomSheet
        if (mViewModel.isApproveDialogShown()) {
            // The non-null assertion means the detail must already be loaded by the time
            // isApproveDialogShown returns true.
            val messageDetail = mViewModel.messageDetailState.value!!
            
            // 根据消息详情类型准备弹窗内容
            val amount: String
            // amount and detailItems are vals assigned exactly once in each branch of the when
            // below, so every branch, including a new message type, must set both.
            val detailItems: List<MessageReviewItemData>
            
            // 准备手续费显示
            val formattedGasFee = mViewModel.getFormattedGasFee()
            // For example, a formatted gas fee of "0.0021" with a fixed token symbol of "ETH"
            // gives the fee row "0.0021 ETH".
            val feeDisplay = "$formattedGasFee ${mViewModel.getFixedToken().symbol}"
            // A blank fee becomes "0.00" only for the fiat conversion; the first fee row above
            // still uses the raw formatted string.
            val safeFee = if (formattedGasFee.isBlank()) "0.00" else formattedGasFee
            val priceInFiat = CurrencyConverter.convert(mViewModel.getFixedToken().price, safeFee)
            // The converted fiat value is formatted and prefixed with "≈" to form the fee item's
            // second row.
            val feeFiatDisplay = "≈ ${CurrencyConverter.format(priceInFiat)}"
            
            // 创建手续费项
            val feeItem = MessageReviewItemData(
                title = stringResource(R.string.fee),
                itemHeight = 64.dp,
                itemContent = DoubleRowMsgContent(feeDisplay, feeFiatDisplay)
            )
            
            // 根据消息类型设置内容
            when (messageDetail.type) {
                // A sent message shows its amount with the token symbol, so "12.5" and "USDT"
                // become "12.5 USDT", followed by a recipient row and the fee.
                MessageType.Sent.type -> {
                    amount = "${messageDetail.amount} ${messageDetail.token_symbol}"
                    detailItems = listOf(
                        MessageReviewItemData(
                            title = stringResource(R.string.send_to),
                            itemContent = TextMsgContent(messageDetail.to)
                        ),
                        feeItem  // 添加手续费
                    )
                }
                // A manager change has no amount and lists three two-row entries (employee, from
                // and to), each pairing a name with its email, followed by the fee.
                MessageType.ChangeManager.type -> {
                    amount = ""
                    detailItems = listOf(
                        MessageReviewItemData(
                            title = stringResource(R.string.employee),
                            itemHeight = 64.dp,
                            itemContent = DoubleRowMsgContent(messageDetail.employee, messageDetail.employee_email)
                        ),
                        MessageReviewItemData(
                            title = stringResource(R.string.from),
                            itemHeight = 64.dp,
                            itemContent = DoubleRowMsgContent(messageDetail.from, messageDetail.from_email)
                        ),
                        MessageReviewItemData(
                            title = stringResource(R.string.to),
                            itemHeight = 64.dp,
                            itemContent = DoubleRowMsgContent(messageDetail.to, messageDetail.to_email)
                        ),
                        feeItem  // 添加手续费
                    )
                }
                else -> {
                    // Any other type gets an empty amount and no rows, so the sheet shows neither
                    // details nor a fee.
                    amount = ""
                    detailItems = emptyList()
                }
            }
            
            // Confirm calls onConfirm before hideApproveDialog, and dismiss only hides the sheet,
            // so both paths close it.
            MessageApproveBottomSheet.MessageApproveBottomSheet(
                amount = amount,
                messageApproveList = detailItems,
                dismiss = {
                    mViewModel.hideApproveDialog()
                },
                confirm = {
                    mViewModel.onConfirm(this@MessageReviewActivity)
                    mViewModel.hideApproveDialog()
                }
            )
        }
        
        // 显示密码确认弹窗
        if(mViewModel.isRejectModeState()){
            // On biometric success, the stored payment payload is decrypted with the keystore's
            // passwordKey and submitted as the password; if payment is null, nothing is submitted.
            // A biometric error is handed to ClipboardHelper.copy, dismissing resets reject mode,
            // and a typed password goes straight to confirmPassword.
            ConfirmPasswordBottomSheet(
                touchIdRight = {
                    val keystore = StableConfig.getKeystore()
                    if(keystore.payment!=null){
                        val password = KeystoreCipher.decryptPayload(
                            keystore.passwordKey,
                            keystore.payment!!
                        )
                        mViewModel.confirmPassword(password, this@MessageReviewActivity)
                    }
                },
                touchIdError = {
                    ClipboardHelper.copy(it)
                },
                dismissRequest = {
                    mViewModel.resetRejectMode()
                },
                confirmPassword = {
                    mViewModel.confirmPassword(it,this@MessageReviewActivity)
                }
            )
        }
    }
    
    /**
     * Besides returning the title, this stores the preview and starts getMessageDetail, so the
     * detail load is triggered when the title is composed.
     */
    @Composable
    override fun activityTitle():String {
        // 从Intent获取传递的消息预览信息
        val data = intent.getBundleExtra("BUNDLE_MESSAGE_PREVIEW")
        // The non-null assertions here and below mean the screen needs the bundle with a
        // MESSAGE_PREVIEW parcel; without them it throws.
        val messagePreview = data!!.getParcelable<MessagePreview>("MESSAGE_PREVIEW")
        
        // 设置消息预览信息
        mViewModel.setPreview(messagePreview)
        // 获取消息详情
        mViewModel.getMessageDetail(this)

        // 根据消息类型设置标题
        return when (messagePreview!!.type) {
            // Only ChangeManager gets its own title; Sent and every other type share
            // review_send_msg.
            MessageType.ChangeManager.type -> stringResource(R.string.change_manager)
            MessageType.Sent.type -> stringResource(R.string.review_send_msg)
            else -> stringResource(R.string.review_send_msg)
        }
    }
    
    override fun onActivityReady() {
        // 读取是否需要审批的标志
        val extra=intent.getBooleanExtra("MESSAGE_NEED_APPROVAL",false)
        // The approval flag defaults to false when the extra is absent.
        mViewModel.setLoading(extra)
    }
}
