/*
 * Runs the Wallet tab against the local EVM node and the Solana server. It covers balances and
 * fiat totals with pull-to-refresh, the points total in Settings, a chain kind used for the first
 * time, the receive address, and a custom Solana token. Before each test, ShadowMMKV is reset and
 * TestHosts.withChains is set, so the backend lists chains whose RPC URLs reach those hosts. Each
 * test stores a wallet and reaches MainActivity through the splash. It then acts on the chains or
 * the screen and checks the UI, the backend or the token database.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getAppDatabase
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.ui.activity.MainActivity
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.evm.LocalChain
import stubs.mmkv.ShadowMMKV
import unnamed.AddressValidator

/** J18–J23 from MainActivity's Wallet tab, on the local EVM node and the Solana stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WalletTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun chainsServed() {
        // withChains must be set before TestHosts.backend is first used, since the backend is
        // built once with the flag's value at that moment.
        ShadowMMKV.reset()
        TestHosts.withChains = true
    }

    /** Follows the app from its start to MainActivity, with the version dialog and announcement already seen. */
    private fun openMain(): ActivityScenario<MainActivity> {
        getStableManager().markRead("welcome-1")
        getStableManager().saveVersionCheck("2")
        // startFromSplash returns the intent the splash leads to, and that intent must name
        // MainActivity.
        val next = startFromSplash()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // setClass targets the intent at MainActivity, and the call returns only after ETH is
        // shown.
        return ActivityScenario.launch<MainActivity>(next.setClass(context, MainActivity::class.java)).also { compose.waitForText("ETH") }
    }


    private fun switchTo(chain: String) {
        // The chain selector opens through the current chain's name, so switchTo works only while
        // Local EVM is selected.
        compose.onNodeWithText("Local EVM").performClick()
        compose.waitForText(chain)
        compose.onNodeWithText(chain).performClick()
    }

    @Test
    fun j18TokensShowTheirBalancesAndTheFiatTotalAndPullToRefreshReloadsThem() {
        storeWallet()
        openMain()
        compose.waitForText("LTK")
        // Before funding, $0.00 shows at least once; onFirst accepts any of the matches.
        compose.onAllNodesWithText("$0.00").onFirst().assertExists()
        val address = getWalletManager().walletAddress
        // Amounts are in 18-decimal base units: 10^18 × 2 is two ETH, and the mint below is three
        // LTK.
        LocalChain.fund(address, BigInteger.TEN.pow(18).multiply(BigInteger.TWO))
        LocalChain.mintToken(address, BigInteger.TEN.pow(18).multiply(BigInteger.valueOf(3)))

        // A downward swipe on the scrollable list pulls to refresh.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("$4004.50") // 2 ETH at 2000 plus 3 LTK at 1.5
        compose.onNodeWithText("$4000.00").assertExists()
        compose.onNodeWithText("$4.50").assertExists()
        // After the refresh, LTK must still be listed once, not twice.
        assertEquals(1, compose.onAllNodesWithText("LTK").fetchSemanticsNodes().size)
    }

    @Test
    fun j19ThePointsTotalFromTheServerShowsInSettings() {
        storeWallet()
        // The points are keyed by compressWalletKeyNoPrefix and set before MainActivity opens.
        TestHosts.backend.points[StableConfig.keystore.compressWalletKeyNoPrefix] = 25
        openMain()
        compose.onNode(hasText(context.getString(R.string.main_navigation_settings)) and isSelectable()).performClick()
        compose.waitForText("25 PTS")
    }

    @Test
    fun j20AChainTypeUsedForTheFirstTimeAsksForThePasswordAndDerivesItsKey() {
        storeWallet { keystore -> keystore.chains.removeAll { it.chaintype != "EVM" } } // made before Solana
        openMain()
        switchTo("Local Solana")
        compose.waitForText(context.getString(R.string.enter_password))
        compose.onNode(hasSetTextAction()).performTextInput("Passw0rd!")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForText("SOL")
        // The switch holds, the keystore now has a SOLANA entry, and the wallet address passes the
        // Solana check.
        assertEquals("SOLANA", StableConfig.currentChain?.chain_type)
        val solana = StableConfig.keystore.chains.single { it.chaintype == "SOLANA" }
        assertTrue(AddressValidator.isValid("SOLANA", getWalletManager().walletAddress))
        // reported on its own, beside the key's save and the token list's load
        idleUntil("the Solana key reported") { TestHosts.backend.deviceEvents.any { it.toString().contains(solana.pubKey) } }
    }

    @Test
    fun j21ReceiveShowsTheAddressAndCopiesIt() {
        storeWallet()
        openMain()
        val address = getWalletManager().walletAddress
        // The address is shown shortened through getShowAddress; tapping it brings up the full
        // one.
        compose.onNodeWithText(android.wallet.aalibrary.utils.AddressUtil.getShowAddress(address)).performClick()
        compose.waitForText(address)
        compose.onNodeWithText(context.getString(R.string.copy)).performClick()
        compose.waitForText(context.getString(R.string.copied))
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun j22ACustomSolanaTokenIsAddedWithItsMintsDecimalsAndBalance() {
        storeWallet()
        val scenario = openMain()
        switchTo("Local Solana")
        compose.waitForText("SOL")
        val owner = getWalletManager().walletAddress
        val mint = TestHosts.solana.createMint(6)
        // The mint has 6 decimals, so 2,500,000 base units are 2.5 tokens.
        TestHosts.solana.mintTo(mint, owner, BigInteger.valueOf(2_500_000))

        compose.addToken(mint, "LSPL")
        compose.waitForText("LSPL") // listed, and the sheet closed
        idleUntil("the token stored with its balance") {
            // Each check queries the database on Dispatchers.IO, and the stored balance is in base
            // units, as minted.
            runBlocking(Dispatchers.IO) { getAppDatabase().tokenDao().findToken(owner, "SOLANA_101", mint) }?.balance == "2500000"
        }
        val token = runBlocking(Dispatchers.IO) { getAppDatabase().tokenDao().findToken(owner, "SOLANA_101", mint) }!!
        // The decimals must match the 6 the mint was created with.
        assertEquals(listOf("LSPL", 6), listOf(token.symbol, token.decimals))
    }
}
