/*
 * Estimates a network fee by assembling a throwaway transfer and submitting its serialized form
 * for pricing. It reads the latest blockhash, the wallet address and token from the asset model,
 * and the balances and token accounts already loaded on the send view model, so those must be
 * fetched before it runs. The amount is split across the sender's token accounts, stored as JSON
 * on a TransactionExtra, read back, and turned into instructions whose kind depends on whether an
 * associated token address was resolved. Nothing is sent; the only output is the call to
 * getFinalFee.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.blockchain.manager.solana.solanaManager
import ai.lorrenex.config.App
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.solana.SolanaBlockHash
import ai.lorrenex.data.solana.SolanaTransaction
import ai.lorrenex.data.solana.SolanaTransferAccount
import ai.lorrenex.data.solana.instrustions.SolanaCeateTokenTransfer
import ai.lorrenex.data.solana.instrustions.SolanaInitSpl
import ai.lorrenex.data.solana.instrustions.SolanaInstructionData
import ai.lorrenex.data.solana.instrustions.SolanaTokenTransfer
import ai.lorrenex.data.solana.instrustions.SolanaTransfer
import ai.lorrenex.data.solana.instrustions.SolanaTransfer2CreateSpl

import com.google.common.reflect.TypeToken
import com.google.gson.Gson

import java.math.BigDecimal
import java.math.RoundingMode

import unnamed.AppLogger

/**
 * Builds a transfer to a fixed recipient only to price it, then hands its base64 form to
 * getFinalFee. A null hash or a failed balance check ends without an estimate.
 */
internal suspend fun SendSolanaViewModel.buildEstimateFeeTransaction(
    hash: SolanaBlockHash?,
    assetModel: AssetDetailViewModel,
    token: TokenTable,
    sendModel: SendSolanaViewModel
) {
    // Every return below sits inside this inline let, so it leaves the whole function and
    // getFinalFee is then not called.
    hash?.let {
        val value = hash.value.blockhash
        val hashValue = value
        val fromAddress = assetModel.walletAddress
        val fromValue = fromAddress
        // With fixed set to 1 the amount is 0.0009 scaled by 10^9, which BigDecimal prints as
        // "900000.0000"; any other token uses the string "1".
        val amountRaw = if (assetModel.token.fixed == 1) BigDecimal("0.0009")
            .multiply(BigDecimal.TEN.pow(9)).toPlainString() else "1"

        // Fixed recipient, only used to build a transaction for the fee estimate
        val tpEntity = TransactionExtra().apply {
            to = "2nddkTRaorvu4ic3HZoTt7F3nyaZsPrQbdiYtMUXp18d"
            from = fromAddress
            this.value = amountRaw
            symbol = token.symbol
            contractAddress = token.address
        }

        var transferAccounts = listOf<SolanaTransferAccount>()
        // Derived from the sender and the token's contract address; it is stored on tpEntity below
        // and decides which instruction branch is built.
        val newAccountAddress = solanaManager.getAssociatedTokenAddress(
            fromValue,
            tpEntity.contractAddress
        )

        if (tpEntity.symbol == "SOL") {
            tpEntity.from = fromAddress
            // For SOL the default fee is reserved first: a balance of 1.0 with a fee of 0.1 leaves
            // 0.9 to compare against the amount. Strings that are not numbers make BigDecimal
            // throw.
            val balance = BigDecimal(sendModel.balance).subtract(BigDecimal(sendModel.defaultFee))
            val send = BigDecimal(tpEntity.value)
            if (balance < send) {
                AppLogger.log("SOL " + App.context.getString(R.string.insufficient_balance))
                return
            }
        } else {
            // Other tokens compare against the token balance as is, with no fee reserved.
            val balance = BigDecimal(sendModel.tokenBalance)
            val send = BigDecimal(tpEntity.value)
            if (balance < send) {
                AppLogger.log(
                    token.symbol + " " + App.context.getString(R.string.insufficient_balance)
                )
                return
            }
        }
        tpEntity.newAccountPublicKey = newAccountAddress

        val solanaTransferAccounts = mutableListOf<SolanaTransferAccount>()
        if (assetModel.token.symbol != "SOL") {
            var remainingSum = BigDecimal("0")
            // Missing token accounts give an empty list, so the loop adds nothing and data becomes
            // the JSON "[]".
            val rendValue = sendModel.tokenAccounts?.value ?: emptyList()
            // Take whole token accounts while the amount to send is not yet covered,
            // then only the needed part of the account that covers it
            for (keyedAccount in rendValue) {
                val account = keyedAccount.account
                val b = keyedAccount.pubkey
                // Any null along this chain throws from !! and ends the estimate with an exception
                // rather than a log line.
                val amount = BigDecimal(account?.data?.parsed?.info?.tokenAmount?.amount!!)
                remainingSum = remainingSum.add(amount)
                // Example with decimals 6 and value "1": the target is 1,000,000. With accounts of
                // 400,000 and 800,000, the first is taken whole because the sum of 400,000 is
                // within the target. The second pushes the sum to 1,200,000, so it gives 800,000 −
                // 200,000 = 600,000 and the loop stops. If the sum hits the target exactly, the
                // loop stops after that account.
                if (BigDecimal(tpEntity.value).multiply(BigDecimal.TEN.pow(token.decimals)) >= remainingSum) {
                    solanaTransferAccounts.add(
                        SolanaTransferAccount().apply {
                            this.amount = amount.stripTrailingZeros().toPlainString()
                            this.pubkey = b
                        }
                    )
                    if (BigDecimal(tpEntity.value).multiply(BigDecimal.TEN.pow(token.decimals)).compareTo(remainingSum) == 0) break
                } else {
                    solanaTransferAccounts.add(
                        SolanaTransferAccount().apply {
                            this.amount = BigDecimal(amount.stripTrailingZeros().toPlainString())
                                .subtract(remainingSum.subtract(BigDecimal(tpEntity.value).multiply(BigDecimal.TEN.pow(token.decimals))))
                                .toPlainString()
                            this.pubkey = b
                        }
                    )
                    break
                }
            }
            // The split is kept on tpEntity as JSON and parsed back below, so transferAccounts
            // holds only what was serialized here.
            val gson = Gson()
            tpEntity.data = gson.toJson(solanaTransferAccounts)
        }

        // For SOL, data is whatever TransactionExtra holds by default; when it is empty,
        // transferAccounts stays the empty list and the per-account loops add no instructions.
        if (tpEntity.data.isNotEmpty()) {
            val gson = Gson()
            transferAccounts = gson.fromJson(
                tpEntity.data,
                object : TypeToken<List<SolanaTransferAccount>>() {}.type
            )
        }

        val params: MutableList<SolanaInstructionData> = mutableListOf()
        // With a new address, a SolanaInitSpl and a SolanaTransfer2CreateSpl come first, then one
        // SolanaCeateTokenTransfer per split account from that account to the new address.
        if (tpEntity.newAccountPublicKey != null) {
            params.add(SolanaInitSpl("2nddkTRaorvu4ic3HZoTt7F3nyaZsPrQbdiYtMUXp18d"))
            params.add(
                SolanaTransfer2CreateSpl(
                    fromAddress,
                    tpEntity.newAccountPublicKey!!,
                    "2nddkTRaorvu4ic3HZoTt7F3nyaZsPrQbdiYtMUXp18d",
                    tpEntity.contractAddress
                )
            )
            for (i in transferAccounts.indices) {
                val amount = transferAccounts[i].amount
                // Rounding down drops any fraction before toLong, so "600000.0000" becomes 600000,
                // and a value beyond Long range makes toLong throw.
                val ba = BigDecimal(amount).setScale(0, RoundingMode.DOWN).toPlainString()
                params.add(
                    SolanaCeateTokenTransfer(
                        ba.toLong(),
                        transferAccounts[i].pubkey!!,
                        tpEntity.newAccountPublicKey!!,
                        fromAddress
                    )
                )
            }
        } else {
            // Only plain SOL with no contract address becomes a single SolanaTransfer of the
            // amount scaled by tpEntity.decimal and rounded down.
            if (tpEntity.symbol == "SOL" && tpEntity.contractAddress.isEmpty()) {
                val amount = BigDecimal(tpEntity.value).multiply(BigDecimal.TEN.pow(tpEntity.decimal))
                    .setScale(0, RoundingMode.DOWN).toPlainString()
                params.add(
                    SolanaTransfer(
                        amount.toLong(),
                        tpEntity.from,
                        "2nddkTRaorvu4ic3HZoTt7F3nyaZsPrQbdiYtMUXp18d"
                    )
                )
            } else {
                // Without a new address, each split account sends its truncated whole units
                // straight to the fixed recipient.
                for (i in transferAccounts.indices) {
                    val amount = transferAccounts[i].amount
                    val ba = BigDecimal(amount).setScale(0, RoundingMode.DOWN).toPlainString()
                    params.add(
                        SolanaTokenTransfer(
                            ba.toLong(),
                            transferAccounts[i].pubkey!!,
                            "2nddkTRaorvu4ic3HZoTt7F3nyaZsPrQbdiYtMUXp18d",
                            fromAddress
                        )
                    )
                }
            }
        }
        // The latest blockhash and the collected instructions make the transaction; getFinalFee
        // receives only its base64 encoding.
        sendModel.getFinalFee(
            SolanaTransaction().createSolanaTransaction(
                hashValue,
                params
            ).getBase64()
        )
    }
}
