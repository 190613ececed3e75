/*
 * Sends ETH from the stored wallet's AA account through the app's send flow and checks the result
 * on the local chain. Each subclass runs one scenario. The base stores a wallet with chains
 * enabled. openSendSheet goes from MainActivity to the ETH asset detail and its Send sheet,
 * funding the account after launch, picking the fee token and waiting for a gas estimate.
 * sendThroughReview fills address and amount, moves to ReviewSendActivity and confirms with the
 * password. Tests then poll balances, token balances or backend points until the transfer lands.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.ui.activity.AssetDetailActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.PointsActivity
import ai.lorrenex.ui.activity.ReviewSendActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.web3j.protocol.core.DefaultBlockParameterName
import stubs.evm.LocalChain

/**
 * J27–J29: sending ETH from a private AA wallet through the bundler stand-in, which carries the UserOperation out on the
 * local chain, the gas paid in ETH, in points or in another token through the paymaster. Each test is a class of its own
 * below (a fresh JVM each).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class SendEvmTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    protected val alice = "0x00000000000000000000000000000000000a11ce" // the backend resolves alice.test to it

    @Before
    fun fundedWallet() {
        // Set before the wallet is stored, so the later launch sees chains enabled.
        TestHosts.withChains = true
        storeSeenWallet()
    }


    /**
     * Reads on the activity's thread from its shadow, and returns null when nothing was started.
     * The intent returned is removed from the queue, so each one is seen once.
     */
    protected fun <A : Activity> nextStarted(scenario: ActivityScenario<A>): Intent? {
        var next: Intent? = null
        scenario.onActivity { next = shadowOf(it).nextStartedActivity }
        return next
    }

    /** From the app's start to MainActivity, the ETH row, AssetDetailActivity and its Send sheet, the fee paid in [payIn] once estimated. */
    protected fun openSendSheet(payIn: String? = "ETH"): ActivityScenario<AssetDetailActivity> {
        val main = launchMain()
        compose.waitForText("ETH")
        // Funded after launch at the account's address, 1 ETH in wei. The pull-down below makes
        // the app reload, and $2000.00 shows the new balance.
        LocalChain.fund(getWalletManager().walletAddress, BigInteger.TEN.pow(18)) // the counterfactual AA account
        // 10^21 of the token's smallest units, the start figure FeeTokenPaysGasTest checks
        // against.
        LocalChain.mintToken(getWalletManager().walletAddress, BigInteger.TEN.pow(21))
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("$2000.00")
        compose.onNodeWithText("ETH").performClick()
        val detail = ActivityScenario.launch<AssetDetailActivity>(nextStarted(main)!!)
        compose.waitForText(context.getString(R.string.send))
        // Send can show in more than one node, and the first one is clicked.
        compose.onAllNodesWithText(context.getString(R.string.send)).onFirst().performClick()
        compose.waitForText("PTS") // points pay the fee on this chain by default; others are chosen in the fee menu
        // null stops at the open sheet, with no fee token chosen and no estimate awaited.
        if (payIn == null) return detail
        if (payIn != "PTS") {
            // The PTS node opens the fee menu. The last clickable node with the symbol is then
            // taken as the menu entry.
            compose.onAllNodesWithText("PTS").onFirst().performClick()
            compose.onAllNodes(hasText(payIn) and hasClickAction()).onLast().performClick()
        }
        idleUntil("the gas estimate in $payIn") {
            var ready = false
            // All three must hold in one read on the activity's thread: the chosen fee token, an
            // idle send model and a filled gas limit.
            detail.onActivity { ready = it.viewModel.feeToken.symbol == payIn && !it.sendCoinViewModel.busy.value && it.sendCoinViewModel.gasLimit.gasLimit.isNotEmpty() }
            ready
        }
        return detail
    }

    /** Fills the sheet, then confirms on the review screen with the password: the UserOperation goes to the bundler. */
    protected fun sendThroughReview(detail: ActivityScenario<AssetDetailActivity>, address: String, amount: String) {
        fillAndNext(address, amount)
        var review: Intent? = null
        // The review intent is polled for, since it is started only after the sheet's own checks
        // run.
        idleUntil("the review screen") { review = nextStarted(detail); review != null }
        assertEquals(ReviewSendActivity::class.java.name, review!!.component?.className)
        // The detail scenario is closed before the review screen is launched.
        detail.close()
        ActivityScenario.launch<ReviewSendActivity>(review)
        compose.waitForText(context.getString(R.string.confirm))
        compose.onNodeWithText(context.getString(R.string.confirm)).performClick()
        compose.waitForText(context.getString(R.string.enter_password))
        compose.onNode(hasSetTextAction()).performTextInput("Passw0rd!")
        // The IME action submits the password and sends the operation.
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /**
     * The latest block's balance, in wei.
     */
    protected fun balance(address: String): BigInteger = LocalChain.web3j.ethGetBalance(address, DefaultBlockParameterName.LATEST).send().balance

    protected fun fillAndNext(address: String, amount: String) {
        // The first text field takes the address and the last one takes the amount.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(address)
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(amount)
        compose.onNodeWithText(context.getString(R.string.next)).performClick()
    }
}

class SendEthTest : SendEvmTest() {
    @Test
    fun j27SendsEthToAResolvedDomainThroughTheBundler() {
        val before = LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance
        sendThroughReview(openSendSheet(), "alice.test", "0.01")
        // 0.01 ETH is 10^16 wei. The wait passes only on growth by exactly that much, so
        // alice.test must have resolved to alice.
        val sent = BigInteger.TEN.pow(16)
        idleUntil("alice's balance to grow") { LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance == before + sent }
    }
}

class PointsPayGasTest : SendEvmTest() {
    @Test
    fun j28PointsPayTheGasThroughThePaymaster() {
        val key = StableConfig.keystore.compressWalletKeyNoPrefix
        // Points are set for this wallet's key before the sheet opens, enough for the paymaster
        // path.
        TestHosts.backend.points[key] = 100_000L
        val detail = openSendSheet(payIn = "PTS")
        val account = getWalletManager().walletAddress
        val (before, aliceBefore) = balance(account) to balance(alice)
        sendThroughReview(detail, alice, "0.01")
        val sent = BigInteger.TEN.pow(16)
        idleUntil("alice's balance to grow") { balance(alice) == aliceBefore + sent }
        assertEquals(before - sent, balance(account)) // the gas came from the paymaster's deposit
        // Fewer points than before shows the gas was charged in points.
        assertTrue(TestHosts.backend.points[key]!! < 100_000L)
    }
}

class FeeTokenPaysGasTest : SendEvmTest() {
    @Test
    fun anotherFeeTokenPaysTheGasInThatToken() {
        val detail = openSendSheet(payIn = "LTK")
        val account = getWalletManager().walletAddress
        val before = balance(account)
        sendThroughReview(detail, alice, "0.01")
        // Any token balance at the paymaster shows the fee was taken in LTK.
        idleUntil("the fee in LTK") { LocalChain.tokenBalance(LocalChain.paymaster).signum() > 0 }
        // What the paymaster holds is what left the account: 10^21 minus the paymaster's balance
        // must equal the account's balance.
        assertEquals(BigInteger.TEN.pow(21) - LocalChain.tokenBalance(LocalChain.paymaster), LocalChain.tokenBalance(account))
        // ETH fell by just the 10^16 sent, so no gas was paid in ETH.
        assertEquals(before - BigInteger.TEN.pow(16), balance(account))
    }
}

class OverBalanceTest : SendEvmTest() {
    @Test
    fun anAmountOverTheBalanceIsRefused() {
        val detail = openSendSheet()
        // 2 ETH exceeds the 1 ETH funded in openSendSheet.
        fillAndNext(alice, "2")
        compose.waitForText(context.getString(R.string.insufficient_balance))
        // No review screen was started for the refused amount.
        assertNull(nextStarted(detail))
    }
}

class EarnMorePtsTest : SendEvmTest() {
    @Test
    fun j29EarnMorePtsOpensThePointsPage() {
        // null skips choosing a fee token; the link is on the sheet as opened.
        val detail = openSendSheet(payIn = null)
        compose.onNodeWithText(context.getString(R.string.earn_more_pts)).performClick()
        // The link starts PointsActivity from the asset detail.
        assertEquals(PointsActivity::class.java.name, nextStarted(detail)!!.component?.className)
    }
}
