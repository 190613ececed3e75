/*
 * Shared helpers for the UI tests in this package and ShellJobsTest, which checks the app shell.
 * The shell covers deep links through SplashActivity, the chain list from server and fallback, the
 * update dialog, announcements, the upgrade prompt, the Settings badge and the main tabs.
 * Background work runs on its own threads while the main looper only moves when idled by hand.
 * Every wait therefore polls: it idles the looper in steps until a condition holds or a 30-second
 * wall-clock limit passes. Wallets are made through the app's own keystore code, and MMKV is reset
 * before each ShellJobsTest so seen marks from one test do not carry into the next.
 */
package ai.lorrenex

import ai.lorrenex.base.AppViewModel
import ai.lorrenex.blockchain.manager.evm.getEvmManager
import ai.lorrenex.config.App
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getAppDatabase
import ai.lorrenex.config.getClientId
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.MessageCreateReq
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.SplashActivity
import ai.lorrenex.ui.activity.WebViewActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.wallet.aalibrary.AAConstantData
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.filter
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.mmkv.ShadowMMKV
import unnamed.SignUtils

/** Idles the main looper while background work runs, until [done] holds. */
fun idleUntil(what: String, done: () -> Boolean) {
    // The deadline is wall-clock time, not the looper's virtual clock. Each pass advances the
    // looper 100 ms, checks done and sleeps 20 ms so worker threads can post results. On timeout
    // the AssertionError names what was awaited.
    val deadline = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** A wallet made and stored by the app's own code, as create-wallet does; [version] overrides its keystore version, [edit] the rest. */
fun storeWallet(version: String? = null, edit: (StableKeystore) -> Unit = {}) {
    TestHosts.backend
    if (System.getProperty("lorrenex.aa.factory.v2") == null) // V2 has no factory in the tree; the local chain deploys one
        System.setProperty("lorrenex.aa.factory.v2", "0x1111111111111111111111111111111111111111")
    // The keystore comes from the app's createKeystore with a fresh EVM keypair and the password
    // Passw0rd!, which the send tests type at the password prompt.
    val keystore = getWalletManager().createKeystore("Passw0rd!", getEvmManager().createWalletKeypair())
    // version is applied before edit, so edit can still change it, and saveKeystore must report
    // success.
    version?.let { keystore.version = it }
    edit(keystore)
    assertTrue(getWalletManager().saveKeystore(keystore))
}

/** Idles the main looper until a node shows [text]. */
fun ComposeTestRule.waitForText(text: String) = idleUntil("\"$text\"") { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The Wallet tab's "+" beside Assets, then [fields] typed into the add-token sheet's fields in order, and Add if [add]. */
fun ComposeTestRule.addToken(vararg fields: String, add: Boolean = true) {
    // The + has no text to find it by, so it is located by geometry. It is the first clickable
    // node left-edged right of the Assets label whose vertical centre lies within the label's top
    // and bottom.
    val context = ApplicationProvider.getApplicationContext<Context>()
    val assets = onNodeWithText(context.getString(R.string.assets)).fetchSemanticsNode().boundsInRoot
    onAllNodes(hasClickAction()).filter(SemanticsMatcher("the + beside Assets") {
        it.boundsInRoot.left > assets.right && it.boundsInRoot.center.y in assets.top..assets.bottom
    }).onFirst().performClick()
    waitForText(context.getString(R.string.add_token))
    // Text goes in by index among all text-input nodes on screen, so fields[0] fills the first
    // such field. An input field shown before the sheet would shift every value by one.
    fields.forEachIndexed { i, text -> onAllNodes(hasSetTextAction())[i].performTextInput(text) }
    if (add) onNodeWithText(context.getString(R.string.add)).performClick()
}

/** Fresh MMKV and a stored wallet whose update dialog and announcement are already seen, so MainActivity opens plain. */
fun storeSeenWallet(edit: (StableKeystore) -> Unit = {}) {
    // The reset comes first, so the wallet and the two marks written after it survive.
    ShadowMMKV.reset()
    storeWallet(edit = edit)
    // These are the announcement id and version-check value the announcement and update-dialog
    // tests see stored after dismissal. Storing them up front keeps both popups away.
    getStableManager().markRead("welcome-1")
    getStableManager().saveVersionCheck("2")
}

/**
 * Checks the app shell; each test launches its own activities and resets MMKV first.
 */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** No announcement, version check or upgrade seen in another test of this class. */
    @Before
    fun freshSettings() = ShadowMMKV.reset()

    /**
     * getAllBlockchains answers through a callback, so the list is captured into a local and the
     * looper idled until it arrives.
     */
    private fun loadChains(): List<BlockChainTable> {
        var chains: List<BlockChainTable>? = null
        getWalletManager().getAllBlockchains(context, false) { chains = it }
        idleUntil("the chain list") { chains != null }
        return chains!!
    }

    /**
     * Unlike the top-level helper, this uses the compose rule's own waitUntil with the same
     * 30-second limit.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun deepLinkOpensMainWithTheLinkAndMainOpensItInTheWebView() {
        storeWallet()
        val url = "http://127.0.0.1/dapp?x=1"
        // The page URL rides in the link's value parameter, and Splash must pass it to
        // MainActivity as the SCHEME_LINK extra.
        val splash: Activity = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("lorrenex://open?action=link&value=$url"))).setup().get()
        idleUntil("Splash to open a screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(url, next.getStringExtra("SCHEME_LINK"))

        // Building MainActivity with that intent must start WebViewActivity during setup, carrying
        // the same URL as WEB_URL.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals(url, web.getStringExtra("WEB_URL"))

        // A link to anything but a web page opens the wallet alone.
        val file: Activity = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("lorrenex://open?action=link&value=file:///sdcard/page.html"))).setup().get()
        idleUntil("Splash to open a screen") { shadowOf(file).peekNextStartedActivity() != null }
        // A file: value must reach MainActivity with no SCHEME_LINK at all.
        assertEquals(null, shadowOf(file).nextStartedActivity.getStringExtra("SCHEME_LINK"))
    }

    @Test
    fun chainListComesFromTheServerIntoRoomAndFallsBackToTheAsset() {
        TestHosts.backend
        // Room is emptied and the chains endpoint marked down. The first load then has neither
        // stored rows nor a server answer, and must yield only chain_id 1337.
        runBlocking(Dispatchers.IO) { getAppDatabase().clearAllTables() }
        TestHosts.backend.down += "api/v1/block_chains"
        try {
            assertEquals(listOf("1337"), loadChains().map { it.chain_id }) // DefaultBlockChain.json
        } finally {
            // Restored in finally, so a failed assertion does not leave the endpoint down.
            TestHosts.backend.down -= "api/v1/block_chains"
        }
        // With the server back, the two server chains come back in order and are stored under both
        // chain flags. The first becomes the current chain.
        assertEquals(listOf("Local EVM", "Local Solana"), loadChains().map { it.name })
        val stored = runBlocking(Dispatchers.IO) { getWalletManager().localBlockChains }
        assertEquals(setOf("EVM_1337", "SOLANA_101"), stored.map { it.chainFlag }.toSet())
        assertEquals("Local EVM", StableConfig.currentChain?.name)
    }

    @Test
    fun updateDialogShowsForANewerVersionAndCancelSkipsIt() {
        // Without the seen marks the update dialog shows. Cancel must store version check 2 and
        // leave getAppVersion reporting no new version.
        storeWallet()
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java))
        waitForText("Bug fixes and improvements.")
        compose.onNodeWithText(context.getString(R.string.setting_cancel)).performClick()
        compose.waitForIdle()
        assertEquals("2", getStableManager().getVersionCheck())
        assertFalse(runBlocking(Dispatchers.IO) { getStableManager().getAppVersion() }.data!!.hasNewVersion)
    }

    @Test
    fun announcementShowsOncePerId() {
        storeWallet()
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java))
        waitForText("Welcome to LorreNex.")
        // The close icon under the card
        compose.onAllNodesWithContentDescription("").filter(hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
        // Closing the card stores its id.
        assertEquals("welcome-1", getStableManager().getAnnouncementId())

        // A fresh getAnnouncement from the app's AppViewModel must then not bring the card back.
        // With nothing to wait for, ten fixed rounds of idling pass before the absence is checked.
        val app = (context as App).createViewModelProvider().get(AppViewModel::class.java)
        app.getAnnouncement()
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        compose.onAllNodesWithText("Welcome to LorreNex.").assertCountEquals(0)
    }

    @Test
    fun j6AnOldKeystoreShowsTheUpgradePromptUntilClosed() {
        // The keystore is given the old version, so with the other popups already seen, only the
        // upgrade prompt shows.
        storeSeenWallet { it.version = AAConstantData.oldVersion() }
        val prompt = context.getString(R.string.upgrade_notifacation_content)
        launchMain().use {
            waitForText(context.getString(R.string.upgrade_notification))
            compose.onNodeWithText(prompt).assertExists()
            compose.onNode(hasClickAction() and hasAnyAncestor(isDialog())).performClick() // its close icon
            idleUntil("the prompt closed") { compose.onAllNodesWithText(prompt).fetchSemanticsNodes().isEmpty() }
            // Closing stores newVersion as the update version. A second launch, waited until the
            // Wallet screen shows, must not show the prompt again.
            assertEquals(AAConstantData.newVersion(), getStableManager().getUpdateVersion())
        }
        launchMain().use {
            waitForText(context.getString(R.string.backup_manually)) // the Wallet screen
            compose.onAllNodesWithText(prompt).assertCountEquals(0)
        }
    }

    @Test
    fun j7TheSettingsTabShowsABadgeWhileARequestWaitsForThisWallet() {
        storeSeenWallet()
        // The wallet's client id is used as both owner and sign key of the team entry below.
        val owner = getWalletManager().getClientId()
        // The badge is an empty Text beside the Settings tab's label
        fun badge() = compose.onNode(hasText(context.getString(R.string.main_navigation_settings)) and isSelectable())
            .fetchSemanticsNode().config[SemanticsProperties.Text].any { it.text.isEmpty() }
        launchMain().use {
            waitForText(context.getString(R.string.backup_manually)) // the Wallet tab loaded
            // Ten waits that succeed at once each idle 100 ms, so about one second of looper time
            // passes before the badge is found absent.
            repeat(10) { idleUntil("a moment") { true } }
            assertFalse(badge())
        }

        // An employee of a company this wallet approves for asks for a transfer
        TestHosts.backend.addTeamMember(SignUtils.publicKey(), JsonObject().apply {
            addProperty("team", "Acme"); addProperty("chain_id", "1337"); addProperty("chain_type", "EVM")
            addProperty("aa_address", "0x00000000000000000000000000000000000ac3e0"); addProperty("owner", owner)
            add("sign_keys", JsonArray().apply { add(owner) })
        })
        // A transfer request created under that key must succeed with code 0. A new MainActivity
        // then polls until the badge shows.
        val created = runBlocking(Dispatchers.IO) {
            getStableManager().messageCreate(MessageCreateReq(SignUtils.publicKey(), "0x00000000000000000000000000000000000a11ce",
                "ETH", "18", "", "1000", "0x01"))
        }
        assertEquals(0, created.code)
        launchMain().use { idleUntil("the badge") { badge() } }
    }

    @Test
    fun mainShowsFourTabsThatSwitchAndBackTwiceExits() {
        storeWallet()
        getStableManager().markRead("welcome-1")
        getStableManager().saveVersionCheck("2")
        val scenario = ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java))
        fun tab(label: Int) = compose.onNode(hasText(context.getString(label)) and isSelectable())
        // Tabs are found by label plus selectability, which keeps other nodes with the same text
        // from matching.
        listOf(R.string.main_navigation_wallet, R.string.rewards, R.string.cards, R.string.main_navigation_settings).forEach { tab(it).assertExists() }
        tab(R.string.main_navigation_wallet).assertIsSelected()
        waitForText(context.getString(R.string.backup_manually)) // the Wallet screen, for a wallet not backed up yet
        tab(R.string.cards).performClick().assertIsSelected()
        waitForText("Test card") // from the server's card list
        tab(R.string.main_navigation_settings).performClick().assertIsSelected()
        compose.onNodeWithText(context.getString(R.string.general)).assertExists()
        tab(R.string.main_navigation_wallet).performClick().assertIsSelected()
        waitForText(context.getString(R.string.backup_manually))

        // The first back shows the press-again toast and leaves the activity running; the second
        // back finishes it.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(context.getString(R.string.again_press_to_exit), ShadowToast.getTextOfLatestToast())
        scenario.onActivity { assertFalse(it.isFinishing) }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
    }
}
