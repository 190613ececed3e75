/*
 * Drives the Solana send flow end to end under Robolectric. Each test launches MainActivity and
 * switches the chain from Local EVM to Local Solana. It then funds the stored wallet through
 * TestHosts.solana, opens a token row's AssetDetailActivity and its send sheet, and walks through
 * ReviewSendActivity and the password prompt. Robolectric records started activities rather than
 * running them, so next takes each recorded intent and the test launches it by hand. Results are
 * read back from TestHosts.solana balances and TestHosts.backend transfers. The @Before setup must
 * run before any launch, because the stored wallet and its seen marks decide what MainActivity
 * first shows.
 */
package ai.lorrenex

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.ui.activity.AssetDetailActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.ReviewSendActivity
import ai.lorrenex.ui.activity.ScanActivity
import android.Manifest
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowActivity
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ai.selbenex.utils.encryption.Base58
import ai.lorrenex.config.getAppDatabase
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.security.SecureRandom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.solana.SolanaRpcServer

/** J31 and J32 from the Wallet tab on the local Solana chain: a token's row → AssetDetailActivity → Send → review → password. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SendSolanaTest {
    /**
     * The empty rule launches nothing itself; it attaches to whatever activity an ActivityScenario
     * has launched, so one rule serves MainActivity, AssetDetailActivity and ReviewSendActivity in
     * turn.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun walletOnTheLocalChains() {
        // withChains is switched on before the wallet is stored and before any activity exists;
        // storeSeenWallet then leaves no update dialog or announcement over the Wallet tab.
        TestHosts.withChains = true
        storeSeenWallet()
    }


    /**
     * Idles until the scenario's activity has a recorded start and returns that intent.
     * nextStartedActivity removes it from the queue, so each call consumes exactly one start. A
     * start that never comes ends in idleUntil's timeout error, so the !! below cannot see null.
     */
    private fun <A : android.app.Activity> next(scenario: ActivityScenario<A>): Intent {
        var intent: Intent? = null
        idleUntil("a started activity") { scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
        return intent!!
    }

    /** MainActivity from the app's start, switched to Local Solana with [lamports] given to the wallet. */
    private fun localSolana(lamports: Long): ActivityScenario<MainActivity> {
        // The picker shows the current chain, Local EVM, and tapping it lists Local Solana. SOL
        // appearing confirms the switch before any funds are sent.
        val main = launchMain()
        compose.waitForText("Local EVM")
        compose.onNodeWithText("Local EVM").performClick()
        compose.waitForText("Local Solana")
        compose.onNodeWithText("Local Solana").performClick()
        compose.waitForText("SOL")
        // The airdrop goes to the stored wallet's address after the switch; 2_000_000_000 lamports
        // is 2 SOL at 9 decimals.
        TestHosts.solana.airdrop(getWalletManager().walletAddress, lamports)
        return main
    }

    /** The [row] token's AssetDetailActivity with its send sheet open. */
    private fun openSendSheet(main: ActivityScenario<MainActivity>, row: String): ActivityScenario<AssetDetailActivity> {
        // Matching is on exact text, and onFirst takes the first of several matches. The tap only
        // records the AssetDetailActivity start, which is then launched from that intent.
        compose.onAllNodesWithText(row).onFirst().performClick()
        val detail = ActivityScenario.launch<AssetDetailActivity>(next(main))
        openSendSheet()
        return detail
    }

    /**
     * Waits for Send and taps the first node with that label. The received-address label showing
     * is taken as the sheet being open. This is also called on its own for a second send from the
     * same detail screen.
     */
    private fun openSendSheet() {
        compose.waitForText(context.getString(R.string.send))
        compose.onAllNodesWithText(context.getString(R.string.send)).onFirst().performClick()
        compose.waitForText(context.getString(R.string.received_address))
    }

    /** Fills the open send sheet, then Next → review → Confirm → password. */
    private fun send(detail: ActivityScenario<AssetDetailActivity>, to: String, amount: String) {
        // The first text field gets the recipient and the last gets the amount, so this depends on
        // field order in the sheet.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields.onFirst().performTextInput(to)
        fields.onLast().performTextInput(amount)
        // assertIsEnabled inside runCatching turns a still-disabled Next into a retry rather than
        // a failure, until idleUntil's deadline.
        idleUntil("Next enabled") { runCatching { compose.onNodeWithText(context.getString(R.string.next)).assertIsEnabled() }.isSuccess }
        compose.onNodeWithText(context.getString(R.string.next)).performClick()

        // Next's start is taken from the detail scenario's queue and checked to be
        // ReviewSendActivity before it is launched; use closes that scenario when the block ends.
        val review = next(detail)
        assertEquals(ReviewSendActivity::class.java.name, review.component?.className)
        ActivityScenario.launch<ReviewSendActivity>(review).use { page ->
            compose.waitForText(context.getString(R.string.confirm))
            compose.onNodeWithText(context.getString(R.string.confirm)).performClick()
            compose.waitForText(context.getString(R.string.enter_password))
            val password = compose.onAllNodes(hasSetTextAction()).onLast() // the send sheet's fields stay behind it
            // This must equal the password storeWallet gave the keystore.
            password.performTextInput("Passw0rd!")
            password.performImeAction()
            // The flow ends when the review activity is finishing; the callers check the balances.
            idleUntil("the review page finished by the sent transfer") { var done = false; page.onActivity { done = it.isFinishing }; done }
        }
    }

    /**
     * A random 32 bytes in Base58, the form of a Solana address, so each call yields a recipient
     * with no prior balance or token accounts on the local chain.
     */
    private fun newWallet() = Base58.encode(ByteArray(32).also { SecureRandom().nextBytes(it) })

    @Test
    fun j31SolGoesToTheRecipientAfterReviewAndPassword() {
        // Worked numbers: funding is 2_000_000_000 lamports and 0.5 SOL is 500_000_000. The sender
        // must fall below 1_500_000_000 because the fee comes on top.
        val recipient = newWallet()
        val detail = openSendSheet(localSolana(2_000_000_000), "SOL")
        send(detail, recipient, "0.5")
        idleUntil("the transfer on the Solana stand-in") { TestHosts.solana.balance(recipient) == 500_000_000L }
        assertTrue(TestHosts.solana.balance(getWalletManager().walletAddress) < 1_500_000_000L) // the amount and the fee
        // The send must also show up in the backend's transfer list, matched on its to field.
        idleUntil("the transfer reported for the history") { TestHosts.backend.transfers.any { it["to"].asString == recipient } }
    }

    /** Two SPL sends from one asset detail: to a wallet with no token account for the mint (the app creates it), then to one with. */
    @Test
    fun j31SplTokenReachesWalletsWithAndWithoutATokenAccount() {
        // createMint(6) sets 6 decimals, so 5_000_000 minted is 5 tokens, 1.25 is 1_250_000 and
        // 0.75 is 750_000. The source ends at 5_000_000 − 1_250_000 − 750_000 = 3_000_000.
        val main = localSolana(1_000_000_000)
        val mint = TestHosts.solana.createMint(6)
        val source = TestHosts.solana.mintTo(mint, getWalletManager().walletAddress, BigInteger.valueOf(5_000_000))
        compose.addToken(mint, "LSPL")
        // The Room row, found by wallet, chain flag and mint, must hold the raw 5000000 before the
        // UI is trusted to list the token.
        idleUntil("the token stored with its balance") {
            runBlocking(Dispatchers.IO) { getAppDatabase().tokenDao().findToken(getWalletManager().walletAddress, "SOLANA_101", mint) }?.balance == "5000000"
        }
        idleUntil("the add-token sheet closed") { compose.onAllNodesWithText(context.getString(R.string.add_token)).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("LSPL")

        val fresh = newWallet()
        val holder = newWallet()
        // Minting zero gives holder an empty token account, while fresh has none, so the two sends
        // cover both cases.
        val holderAccount = TestHosts.solana.mintTo(mint, holder, BigInteger.ZERO)
        val detail = openSendSheet(main, "LSPL")
        send(detail, fresh, "1.25")
        // The address the app's created account must sit at is derived the same way as the server
        // derives it; it must be credited and owned by fresh.
        val created = SolanaRpcServer.associatedTokenAddress(fresh, mint)
        idleUntil("the token account made for the fresh wallet") { TestHosts.solana.tokenBalance(created) == BigInteger.valueOf(1_250_000) }
        assertEquals(fresh, TestHosts.solana.tokenAccounts[created]!!.owner)
        // The sheet must be gone before it is reopened, or the Send and field lookups would hit
        // the old one.
        idleUntil("the send sheet closed") { compose.onAllNodesWithText(context.getString(R.string.received_address)).fetchSemanticsNodes().isEmpty() }

        openSendSheet()
        send(detail, holder, "0.75")
        idleUntil("the holder's token account credited") { TestHosts.solana.tokenBalance(holderAccount) == BigInteger.valueOf(750_000) }
        // The second send must leave the first recipient's account as it was.
        assertEquals(BigInteger.valueOf(1_250_000), TestHosts.solana.tokenBalance(created))
        assertEquals(BigInteger.valueOf(3_000_000), TestHosts.solana.tokenBalance(source))
    }

    @Test
    fun j32TheScannedTextFillsTheSendSheetsAddress() {
        val scanned = newWallet()
        // Camera permission is granted before the scan icon is tapped.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        val detail = openSendSheet(localSolana(1_000_000_000), "SOL")
        compose.onAllNodesWithContentDescription("").filter(hasClickAction()).onLast().performClick() // the sheet's scan icon
        var request: ShadowActivity.IntentForResult? = null
        // The icon starts ScanActivity for a result; its class and request code 101 are both
        // checked.
        detail.onActivity { request = shadowOf(it).nextStartedActivityForResult }
        assertEquals(ScanActivity::class.java.name, request!!.intent.component?.className)
        assertEquals(101, request!!.requestCode)

        // The camera is a device: the scanner's own decode callback is handed the decoded text.
        val scan = Robolectric.buildActivity(ScanActivity::class.java, request!!.intent).setup().get()
        // setup runs the scanner through its lifecycle, and its view tree is searched until the
        // DecoratedBarcodeView is attached.
        idleUntil("the scanner view") { findBarcodeView(scan.window.decorView) != null }
        val barcodeView = findBarcodeView(scan.window.decorView)!!.barcodeView
        // BarcodeView keeps its callback in a private field named callback, read here by
        // reflection. It is called with a QR result whose text is the address, and the scanner
        // must finish on that one result.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(barcodeView) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(scanned, null, null, BarcodeFormat.QR_CODE), null))
        assertTrue(scan.isFinishing)

        // The scanner's result code and intent are handed back to the detail activity as the
        // answer to the original request. The address must then appear in the sheet.
        detail.onActivity { shadowOf(it).receiveResult(request!!.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent) }
        compose.waitForText(scanned)
    }

    /**
     * Depth-first search of the view tree that returns the first DecoratedBarcodeView found, or
     * null.
     */
    private fun findBarcodeView(view: View): DecoratedBarcodeView? = when (view) {
        is DecoratedBarcodeView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findBarcodeView(view.getChildAt(it)) }
        else -> null
    }
}
