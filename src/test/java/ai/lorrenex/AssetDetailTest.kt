/*
 * Walks a user from the Wallet tab into asset detail and checks its history filters, explorer link
 * and swap link. Each test launches MainActivity through the splash, clicks the ETH row, and
 * relaunches the captured intent as an AssetDetailActivity scenario. Links are checked by reading
 * the intent the detail screen starts, since Robolectric records started activities rather than
 * showing them.
 */
package ai.lorrenex

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.ui.activity.AssetDetailActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.WebViewActivity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.evm.LocalChain

/** J24–J26: the Wallet tab's token row → AssetDetailActivity with its history, explorer link and swap page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AssetDetailTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Runs before each test, so chain data is switched on and storeSeenWallet has run before the
     * splash picks a screen.
     */
    @Before
    fun walletOnTheLocalChain() {
        TestHosts.withChains = true
        storeSeenWallet()
    }


    /** From the app's start to MainActivity ([onMain] runs there), then the ETH row, to the AssetDetailActivity it opens. */
    private fun openEthDetail(onMain: () -> Unit = {}): ActivityScenario<AssetDetailActivity> {
        val main = launchMain()
        compose.waitForText("ETH")
        // onMain runs once ETH is shown but before the click, so anything it records already
        // exists when the detail screen loads its history.
        onMain()
        compose.onNodeWithText("ETH").performClick()
        var detail: Intent? = null
        main.onActivity { detail = shadowOf(it).nextStartedActivity }
        assertEquals(AssetDetailActivity::class.java.name, detail!!.component?.className)
        return ActivityScenario.launch(detail)
    }

    private fun nextStarted(scenario: ActivityScenario<AssetDetailActivity>): Intent {
        var next: Intent? = null
        scenario.onActivity { next = shadowOf(it).nextStartedActivity }
        // Throws NullPointerException if the screen started nothing.
        return next!!
    }

    @Test
    fun j24HistoryListsTheWalletsTransfersByDirection() {
        // Funds the wallet with 10^18 wei (1 ETH) and records three transfers. They are that 1 ETH
        // coming in, 0.25 ETH going out as 250000000000000000 wei, and 5 units of
        // LocalChain.token, which the ETH history must leave out.
        openEthDetail {
            val wallet = getWalletManager().walletAddress
            val alice = "0x00000000000000000000000000000000000a11ce"
            val received = LocalChain.fund(wallet, BigInteger.TEN.pow(18))
            TestHosts.backend.recordTransfer("1337", LocalChain.deployer, wallet, BigInteger.TEN.pow(18).toString(), received.transactionHash)
            TestHosts.backend.recordTransfer("1337", wallet, alice, "250000000000000000", "0x" + "ab".repeat(32))
            TestHosts.backend.recordTransfer("1337", wallet, alice, "5", "0x" + "cd".repeat(32), contract = LocalChain.token) // another token's
        }
        // +1 and -0.25 are the two ETH transfers in ether; the unfiltered list shows both.
        compose.waitForText("+1")
        compose.onNodeWithText("-0.25").assertExists()
        // onFirst is used because the label may match more than one node. Filtering to received
        // keeps +1 and hides -0.25.
        compose.onAllNodesWithText(context.getString(R.string.received)).onFirst().performClick()
        compose.waitForText("+1")
        compose.onNodeWithText("-0.25").assertDoesNotExist()
        compose.onAllNodesWithText(context.getString(R.string.sent)).onFirst().performClick()
        compose.waitForText("-0.25")
        compose.onNodeWithText("+1").assertDoesNotExist()
    }

    @Test
    fun j25AnEmptyHistoryLinksToTheExplorerPageOfTheWallet() {
        // Nothing is recorded here, so the history is empty and the link to more transactions is
        // shown.
        val scenario = openEthDetail()
        compose.waitForText(context.getString(R.string.check_more_transactions))
        compose.onNodeWithText(context.getString(R.string.check_more_transactions)).performClick()
        val web = nextStarted(scenario)
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        // The expected link is the explorer base, then /address/, then the wallet address.
        assertEquals("http://127.0.0.1/explorer/address/" + getWalletManager().walletAddress, web.getStringExtra("WEB_URL"))
    }

    @Test
    fun j26SwapOpensTheTokensSwapPage() {
        val scenario = openEthDetail()
        compose.waitForText(context.getString(R.string.swap))
        compose.onNodeWithText(context.getString(R.string.swap)).performClick()
        // The swap link names the token as from=ETH.
        assertEquals("http://127.0.0.1/swap?from=ETH", nextStarted(scenario).getStringExtra("WEB_URL"))
    }
}
