/*
 * Suspend builder that looks up a Solana token's supply over RPC on the current chain and turns it
 * into a new custom TokenTable for the current wallet. The supply's decimals become the row's
 * decimal, and the symbol fills both name and symbol. It then searches the token DAO for that
 * wallet, chain and address, and rejects a duplicate. It returns the row without writing it to the
 * database.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.StringIdException
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.solana.SolanaTokenSupply
import ai.lorrenex.repository.database.AppDatabase
import ai.lorrenex.repository.network.solana.SolanaRpcClient
import kotlinx.coroutines.CoroutineScope

internal class AddCustomSolanaTokenFetcher(
    private val contractAddress: String,
    private val viewModel: MainViewModel,
    private val symbol: String,
) : suspend (CoroutineScope) -> TokenTable {
    override suspend fun invoke(scope: CoroutineScope): TokenTable {
        // A null current chain throws NullPointerException here, before any network call.
        val chain = StableConfig.instance.currentBlockChain!!
        val response = SolanaRpcClient.getTokenSupply(chain.rpcUrl, contractAddress)
        // An RPC error aborts with its message before the result is read.
        if (response.error != null) throw RuntimeException(response.error.message)
        val tokenSupply = response.result!! as SolanaTokenSupply
        val tokenTable = TokenTable.createCustomToken(
            contractAddress = contractAddress,
            name = symbol,
            decimal = (tokenSupply.value!!.decimals!!).toInt(),
            symbol = symbol,
            walletAddress = viewModel.getWalletKeyState().value,
            chainFlag = StableConfig.instance.currentBlockChain!!.chainFlag
        )
        val tokenDao = AppDatabase.instance.database().tokenDao()
        val token =
            tokenDao.findToken(viewModel.getWalletKeyState().value, StableConfig.instance.currentBlockChain!!.chainFlag, tokenTable.address)
        // An existing row means the token was already added, so a StringIdException with a string
        // resource id is thrown instead of returning.
        if (token != null) throw StringIdException(R.string.please_do_not_add_token_repeatedly)
        return tokenTable
    }
}
