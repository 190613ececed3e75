/*
 * Declares, with no state or bodies, every operation a chain family must supply: keypairs from a
 * mnemonic or a keystore, address resolution, balance and block queries, gas price, gas limit and
 * fee estimation, token lookup, nonce requests and sending a transfer. The parameter types link
 * the steps. A WalletKeypair from deriveKeypair or createWalletKeypair is what sendTransfer takes.
 * The PriceTime gas price goes to both estimateGasLimit and estimateFee. The Bundler goes to
 * estimateGasLimit and sendTransfer.
 */
package unnamed

import ai.lorrenex.data.bean.GasPriceBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.bean.PriceTime
import ai.lorrenex.data.blockchain.Balances
import ai.lorrenex.data.blockchain.BlockNumber
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.GasLimitResponse
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.data.local.NonceResponse
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.local.TransferResponse
import java.math.BigInteger

/**
 * The chain-manager base: one implementation per chain family (EvmManager, SolanaManager).
 */
abstract class LorreNexBridge {

    /**
     * Builds the keypair from decoded bytes together with the keystore entry and its password.
     */
    abstract fun createWalletKeypair(
        decodeByte: ByteArray,
        stableKeystore: StableKeystore,
        password: String,
    ): WalletKeypair

    /**
     * The gas choice and an integer amount give a BigInteger result.
     */
    abstract fun estimateGasPrice(selectGas: GasPriceItem, amount: Int): BigInteger

    /**
     * The chain may be null, so implementations must return some address even when no chain is
     * chosen.
     */
    abstract fun resolveAddress(activeWallet: StableKeystore, chain: BlockChainTable?): String

    /**
     * The return is nullable, so callers must handle a null. Extra holds chain-specific string
     * options.
     */
    abstract fun getBalances(
        address: String,
        rpcUrl: String,
        extra: HashMap<String, String>,
    ): Balances?

    abstract fun getBlockNumber(rpcUrl: String, urlType: String): BlockNumber

    /**
     * The chain id arrives as a String, not a number.
     */
    abstract fun getGasPrice(rpcUrl: String, chainId: String): GasPriceBean

    /**
     * The gas limit arrives as text, and feeToken is the token the fee is counted in.
     */
    abstract fun estimateFee(gasPrice: PriceTime, gasLimit: String, feeToken: FixedTokenDTO): BigInteger

    /**
     * The paymaster rate is nullable; callers pass null when no exchange rate is known.
     */
    abstract fun estimateGasLimit(
        rpcUrl: String,
        bundler: Bundler,
        feeToken: FixedTokenDTO,
        stableKeystore: StableKeystore,
        blockchainTable: BlockChainTable,
        walletAddress: String,
        token: TokenTable,
        gasPrice: PriceTime,
        paymasterRate: PaymasterExchangeRateRes?,
    ): GasLimitResponse

    /**
     * Returns null when no token can be built for this contract on the chain.
     */
    abstract fun fetchToken(
        walletAddress: String,
        contractAddress: String,
        chainFlag: String,
        rpcUrl: String,
    ): TokenTable?

    abstract fun requestNonce(
        ownerAddress: String,
        address: String,
        rpcUrl: String,
        version: String,
        extra: HashMap<String, Any>,
    ): NonceResponse

    /**
     * The same version string is a parameter of requestNonce.
     */
    abstract fun deriveKeypair(mnemonic: String, version: String): WalletKeypair

    /**
     * Takes the keypair, the transaction with its extras, the node URL and the bundler together.
     */
    abstract fun sendTransfer(
        walletKeypair: WalletKeypair,
        transaction: TransactionExtra,
        rpcUrl: String,
        bundler: Bundler,
    ): TransferResponse
}
