package ai.lorrenex

import ai.lorrenex.blockchain.manager.evm.evmManager
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.walletManager
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.repository.database.AppDatabase
import ai.lorrenex.ui.viewmodel.MainViewModel
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.math.BigInteger
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.evm.LocalChain
import unnamed.AddressValidator

/** J22 on EVM: a custom ERC-20 token added from the Wallet "+" sheet, read from its contract on a local EVM node. */
@RunWith(RobolectricTestRunner::class)
class CustomEvmTokenTest {
    private lateinit var wallet: String
    private lateinit var viewModel: MainViewModel

    private fun idleUntil(tries: Int = 100, done: () -> Boolean): Boolean {
        repeat(tries) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return done()
    }

    private fun stored(address: String) = runBlocking(Dispatchers.IO) {
        AppDatabase.getInstance().getTokenDao().findToken(wallet, StableConfig.currentChain!!.chainFlag, address)
    }

    /** A new wallet made and stored as the create screens do, on the backend's EVM chain pointed at the local node. */
    @Before
    fun walletOnLocalChain() {
        val chainsJson = File("stubs/backend/data.json").readText().replace("\${EVM_RPC}", LocalChain.rpcUrl)
        val chain = Gson().fromJson(JsonParser.parseString(chainsJson).asJsonObject["chains"].asJsonArray[0], BlockChainTable::class.java)
        walletManager.saveKeystore(walletManager.createKeystore("Passw0rd!", evmManager.createWalletKeypair()))
        var saved = false
        walletManager.saveAllBlockchains(listOf(chain), false) { saved = true }
        assertTrue(idleUntil { saved })
        wallet = walletManager.walletAddress
        viewModel = MainViewModel()
        viewModel.getWalletKeyState().value = wallet
    }

    @Test
    fun addedTokenIsStoredWithWhatItsContractReports() {
        LocalChain.mintToken(wallet, BigInteger.TEN.pow(18).multiply(BigInteger.valueOf(3)))
        viewModel.addCustomEvmToken(LocalChain.token)
        idleUntil { stored(LocalChain.token)?.balance?.let { it != "0.00" } == true }
        val token = stored(LocalChain.token)!!
        assertEquals(
            listOf(LocalChain.TOKEN_NAME, LocalChain.TOKEN_SYMBOL, LocalChain.TOKEN_DECIMALS, "3000000000000000000"),
            listOf(token.name, token.symbol, token.decimals, token.balance),
        )
    }

    @Test
    fun anAddressThatIsNoTokenIsRefused() {
        assertFalse(AddressValidator.isValid(StableConfig.currentChain!!.chain_type, "0x1234"))
        val notAToken = LocalChain.accounts[1]
        viewModel.addCustomEvmToken(notAToken)
        assertFalse(idleUntil(20) { stored(notAToken) != null })
    }
}
