/*
 * Robolectric tests that add a custom ERC-20 token through the Wallet tab against a local EVM
 * node, checking both the screen and the token row saved in the app database. The @Before turns on
 * TestHosts.withChains, stores a wallet and opens MainActivity, then waits for the backend's token
 * list before any test acts. stored() reads the database directly, so tests poll it until the
 * app's background refresh has written the balance.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getAppDatabase
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.ui.activity.MainActivity
import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.evm.LocalChain

/** J22 on EVM: a custom ERC-20 token added from the Wallet tab's "+" sheet, read from its contract on the local EVM node. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CustomEvmTokenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Looks the token up by wallet address, the current chain's flag and contract address on the
     * IO dispatcher, giving null when nothing is saved. currentChain!! requires MainActivity to
     * have set a chain first.
     */
    private fun stored(address: String) = runBlocking(Dispatchers.IO) {
        getAppDatabase().tokenDao().findToken(getWalletManager().walletAddress, StableConfig.currentChain!!.chainFlag, address)
    }

    @Before
    fun walletOnTheLocalChain() {
        TestHosts.withChains = true
        storeSeenWallet()
        launchMain()
        compose.waitForText(LocalChain.TOKEN_SYMBOL) // the backend's token list for the chain
    }

    @Test
    fun j22TheAddedTokenIsListedWithWhatItsContractReports() {
        // Mints 3 × 10^18 base units to the wallet, i.e. 3 tokens at 18 decimals, which is the
        // balance string "3000000000000000000" awaited below.
        val token = LocalChain.deployToken("Custom Token", "CTK", getWalletManager().walletAddress, BigInteger.TEN.pow(18).multiply(BigInteger.valueOf(3)))
        compose.addToken(token)
        idleUntil("the add-token sheet closed") { compose.onAllNodesWithText(context.getString(R.string.add_token)).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("CTK")
        idleUntil("the token's balance stored") { stored(token)?.balance == "3000000000000000000" }
        assertEquals(listOf("Custom Token", "CTK", LocalChain.TOKEN_DECIMALS), stored(token)!!.let { listOf(it.name, it.symbol, it.decimals) })
    }

    @Test
    fun aMalformedAddressCantBeAddedAndOneWithNoTokenIsRefused() {
        // add = false only fills the field; a six-character address is malformed, so Add stays
        // disabled.
        compose.addToken("0x1234", add = false)
        compose.onNodeWithText(context.getString(R.string.add)).assertIsNotEnabled()
        // A local account address is well formed but has no token contract behind it.
        val notAToken = LocalChain.accounts[1]
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(notAToken)
        compose.onNodeWithText(context.getString(R.string.add)).performClick()
        // Twenty idle passes give the app's lookup time to finish and be refused before the checks
        // below.
        repeat(20) { idleUntil("a moment") { true } }
        compose.onNodeWithText(context.getString(R.string.add_token)).assertExists() // the sheet stays open
        assertNull(stored(notAToken))
    }
}
