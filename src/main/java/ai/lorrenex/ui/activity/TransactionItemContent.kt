/*
 * Renders one row of a lazy transaction list: the item at the index is cast to a transaction bean
 * and placed in a fixed-height ConstraintLayout whose content comes from a separate row
 * composable. The row compares both transaction addresses with the wallet's, ignoring case, to
 * pick a sent or received label, a sign and the counterparty address. It then places four texts in
 * the corners: label top-start, signed value top-end, time bottom-end and shortened address
 * bottom-start.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.data.bean.TransactionBean
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import android.wallet.aalibrary.utils.AddressUtil
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import java.util.Locale
import org.web3j.crypto.Keys

class TransactionItemContent(
    private val items: List<Any>,
    private val mViewModel: AssetDetailViewModel,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items.get(index)
        // Every item in the list must be a TransactionBean; any other type throws
        // ClassCastException here.
        val bean = item as TransactionBean
        // The padding comes after the height, so it sits inside the 64dp and leaves 40dp of height
        // for the texts.
        val modifier = Modifier.fillMaxWidth().height(64.dp).padding(12.dp)
        // ConstraintLayout keeps its measurer, layout scope and remeasure flag once per row slot
        // across recompositions, and remeasures when the row content's helpers change.
        ConstraintLayout(modifier) {
            TransactionRowContent(
                this,
                bean,
                mViewModel
            )()
        }
    }
}

/**
 * Builds the four texts of one transaction row on the given ConstraintLayout scope, so it must be
 * invoked from inside that layout's content block.
 */
internal class TransactionRowContent(
    private val scope: ConstraintLayoutScope,
    private val transaction: TransactionBean,
    private val viewModel: AssetDetailViewModel
) {
    @Composable
    operator fun invoke() {
        // The enclosing ConstraintLayout resets the scope before this runs, so createRef() does
        // not keep adding new refs on every recomposition, and reports changed helpers after it.
        with(scope) {
            // Direction label and counterparty address relative to the wallet
            val (strResId, wallet) = when {
                // A sender match is checked first, so a self-transfer shows as sent with the
                // recipient, the wallet itself, as counterparty. When neither address matches, the
                // row falls back to sent with the sender shown.
                transaction.from.lowercase(Locale.ROOT) == viewModel.walletAddress.lowercase(Locale.ROOT) ->
                    Pair(R.string.sent, transaction.to)
                transaction.to.lowercase(Locale.ROOT) == viewModel.walletAddress.lowercase(Locale.ROOT) ->
                    Pair(R.string.received, transaction.from)
                else -> Pair(R.string.sent, transaction.from)
            }
            // This uses the same case order as the label, so sent and unmatched rows get a minus
            // and only received rows get a plus.
            val symbol = when{
                transaction.from.lowercase(Locale.ROOT) == viewModel.walletAddress.lowercase(Locale.ROOT) ->
                    "-"
                transaction.to.lowercase(Locale.ROOT) == viewModel.walletAddress.lowercase(Locale.ROOT) ->
                    "+"
                else -> "-"
            }


            StableText(
                text = stringResource(strResId),
                modifier = Modifier.constrainAs(createRef()) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                },
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 16.sp
            )

            StableText(
                text = symbol + viewModel.formatValue(transaction),
                modifier = Modifier.constrainAs(createRef()) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                },
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 16.sp
            )

            StableText(
                text = viewModel.formatUtcTime(transaction.timestamp),
                modifier = Modifier.constrainAs(createRef()) {
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                },
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 14.sp
            )
            // Only for EVM-type tokens is the counterparty turned into its checksummed mixed-case
            // form before shortening; other chains show the address as stored.
            val addr =
                if (viewModel.token.chainType.lowercase(Locale.ROOT) == BlockChainTypes.EVM.chainName.lowercase(Locale.ROOT))
                    Keys.toChecksumAddress(wallet)
                else
                wallet

            StableText(
                text = AddressUtil.getShowAddress(addr),
                modifier = Modifier.constrainAs(createRef()) {
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                },
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 14.sp
            )

        }
    }
}
