/*
 * Robolectric UI tests for the chain-settings screens: the abstract base opens MainActivity's
 * Settings tab and then the Blockchains list, and each subclass drives one chain's
 * BlockChainDetailActivity through a single scenario. Clicks only record the Intent in
 * Robolectric's shadow application, so each screen is reached by taking that Intent and launching
 * it with ActivityScenario. Outcomes are checked on screen, in StableConfig and in the stored
 * BlockChainTable rows read through the wallet manager. TestHosts.withChains and the stored wallet
 * are set before MainActivity launches, and the list scenario is ready before any test body runs.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.WalletError
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.ui.activity.BlockChainDetailActivity
import ai.lorrenex.ui.activity.BlockChainsActivity
import ai.lorrenex.ui.activity.CustomBundlerActivity
import ai.lorrenex.ui.activity.MainActivity
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import stubs.evm.LocalChain

/**
 * J51–J54 from MainActivity's Settings tab: "Blockchains" → BlockChainsActivity → a chain's BlockChainDetailActivity, on
 * the local EVM node, the bundler stand-in and the Solana stand-in. Each job's test is a class of its own below.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class ChainSettingsTest {
    /**
     * An empty compose rule owns no activity, so it drives whichever Compose screens the tests
     * launch through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so the application context is fetched again on each use rather than captured at
     * construction.
     */
    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Assigned in openSettings, which JUnit runs before every test, so test bodies can use it
     * without an initialization check.
     */
    protected lateinit var main: ActivityScenario<MainActivity>
    protected lateinit var chains: ActivityScenario<BlockChainsActivity>

    @Before
    fun openSettings() {
        // Set before the wallet is stored and MainActivity is launched; both steps come after it
        // here.
        TestHosts.withChains = true
        storeSeenWallet()
        main = launchMain()
        // The wallet's ETH row shows that MainActivity has loaded before the test navigates.
        compose.waitForText("ETH")
        // The Settings label is matched together with isSelectable so that the navigation item is
        // clicked and not some other text with the same label.
        compose.onNode(hasText(context.getString(R.string.main_navigation_settings)) and isSelectable()).performClick()
        // The Blockchains row can only be opened once the points have loaded, so the test waits
        // for them first.
        compose.waitForText("0 PTS") // the wallet's points: the Blockchains row opens only once they are in
        // The Blockchains list is launched from the Intent its row recorded, and the scenario is
        // kept so a test can close it and return to MainActivity.
        chains = launch(context.getString(R.string.blockchains))
    }

    /** Clicks [text] and launches the activity the app started. */
    protected fun <A : Activity> launch(text: String): ActivityScenario<A> {
        // The helper waits for the row, because a click on a node that has not yet appeared would
        // fail.
        compose.waitForText(text)
        // The row is scrolled into view first, because at this screen size it may lie below the
        // visible area.
        compose.onNodeWithText(text).performScrollTo().performClick()
        var started: android.content.Intent? = null
        // nextStartedActivity removes and returns the next recorded Intent, or null when none is
        // waiting, so the condition keeps polling until the click's Intent is present.
        idleUntil("an activity from $text") { shadowOf(context as Application).nextStartedActivity?.also { started = it } != null }
        // The loop exits only after started has been set, so the non-null assertion cannot fail at
        // this point.
        return ActivityScenario.launch(started!!)
    }

    /**
     * The database read runs on the IO dispatcher and blocks the test until it finishes; single
     * throws when no row, or more than one row, has the flag, which fails the test.
     */
    protected fun stored(flag: String): BlockChainTable =
        runBlocking(Dispatchers.IO) { getWalletManager().localBlockChains }.single { it.chainFlag == flag }
}

/**
 * The current chain cannot be switched off, while a disabled chain is dropped from the wallet
 * tab's chain switcher.
 */
class EnableChainTest : ChainSettingsTest() {
    @Test
    fun j51ADisabledChainLeavesTheWalletTabsListAndTheCurrentChainStaysOn() {
        launch<BlockChainDetailActivity>("Local Solana").use {
            // assertIsOn checks that Solana starts enabled; the click then turns it off, and 0 in
            // enable is its stored off state.
            compose.onNode(isToggleable()).assertIsOn().performClick()
            idleUntil("Solana stored as off") { stored("SOLANA_101").enable == 0 }
        }
        // After the detail screen closes, the list row must read "off", which shows the list
        // picked up the change.
        compose.waitForText(context.getString(R.string.off)) // the list follows through BLOCK_CHAIN_OPEN
        // With Solana off, only the EVM chain is left in StableConfig's enabled chains.
        assertEquals(listOf("Local EVM"), StableConfig.enabledChains.map { it.name })

        launch<BlockChainDetailActivity>("Local EVM").use {
            // The EVM chain is the current one, so switching it off must be refused.
            compose.onNode(isToggleable()).performClick()
            val refused = context.getString(R.string.the_current_chain_is_not_allowed_to_close)
            compose.waitForText(refused)
            // The stored flag stays 1 after the refusal, so nothing was written.
            assertEquals(1, stored("EVM_1337").enable)
            // The test waits for the refusal message to disappear so it does not linger over the
            // screens that follow.
            idleUntil("the message to go") { compose.onAllNodesWithText(refused).fetchSemanticsNodes().isEmpty() }
        }
        // Closing the list returns to MainActivity, where the wallet tab's chain switcher is then
        // checked.
        chains.close()
        compose.onNode(hasText(context.getString(R.string.main_navigation_wallet)) and isSelectable()).performClick()
        compose.waitForText("Local EVM")
        compose.onNodeWithText("Local EVM").performClick()
        compose.waitForText(context.getString(R.string.switch_blockchain))
        compose.onNodeWithText("Local Solana").assertDoesNotExist()
    }
}

class FeeTokenTest : ChainSettingsTest() {
    @Test
    fun j52ThePointsTokenIsOfferedAndChosenAsTheChainsFeeToken() {
        launch<BlockChainDetailActivity>("Local EVM").use {
            compose.onNodeWithText(context.getString(R.string.fee_token)).performClick()
            compose.waitForText("PTS") // the server's payChainIds hold this chain
            compose.onNodeWithText("PTS").performClick()
            compose.onNodeWithText(context.getString(R.string.save)).performClick()
            // feeToken is nullable, and the safe call keeps the condition false until a token is
            // stored.
            idleUntil("PTS stored as the fee token") { stored("EVM_1337").feeToken?.symbol == "PTS" }
            // the row shows the new choice once the app's callback after the store has run on the main thread
            idleUntil("the row showing the new choice") { compose.onAllNodesWithText("ETH").fetchSemanticsNodes().isEmpty() }
        }
    }
}

class BundlerAndRpcTest : ChainSettingsTest() {
    /**
     * Polls the view model's ping result for url on the activity thread until it parses as a Long;
     * null or non-numeric text means the ping is still pending. The helper then waits for the same
     * figure on screen, so a result of "12" must appear as the text "12".
     */
    private fun latencyOf(detail: ActivityScenario<BlockChainDetailActivity>, url: String): String {
        var ping: String? = null
        idleUntil("the latency of $url") { detail.onActivity { ping = it.viewModel.getPingResult(url) }; ping?.toLongOrNull() != null }
        compose.waitForText(ping!!)
        return ping!!
    }

    @Test
    fun j53EachUrlIsPingedAndTheChosenRpcIsSaved() {
        // Refers to the same node by hostname instead of IP, which gives a second, distinct URL to
        // ping and select.
        val byName = LocalChain.rpcUrl.replace("127.0.0.1", "localhost")
        launch<BlockChainDetailActivity>("Local EVM").use { detail ->
            compose.onNodeWithText(context.getString(R.string.bundler)).performClick()
            latencyOf(detail, TestHosts.bundler.url)
            compose.onNodeWithText(context.getString(R.string.save)).performClick()
            // The bundler sheet counts as closed once its custom_bundler entry is no longer in the
            // tree.
            idleUntil("the bundler sheet to close") { compose.onAllNodesWithText(context.getString(R.string.custom_bundler)).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText(context.getString(R.string.rpc)).performClick()
            listOf(LocalChain.rpcUrl, byName).forEach { latencyOf(detail, it) }
            compose.onNodeWithText("Local node by name").performClick()
            compose.onNodeWithText(context.getString(R.string.save)).performClick()
            // The new URL must be in use through StableConfig.currentChain; the non-null assertion
            // throws if no current chain is set.
            idleUntil("the chosen RPC in use") { StableConfig.currentChain!!.rpcUrl == byName }
            assertEquals(byName, stored("EVM_1337").selectedRpc)
        }
        launch<BlockChainDetailActivity>("Local Solana").use { detail ->
            compose.onNodeWithText(context.getString(R.string.rpc)).performClick()
            // The Solana chain's RPC sheet pings its URL as well.
            latencyOf(detail, TestHosts.solana.url)
        }
    }
}

class CustomBundlerTest : ChainSettingsTest() {
    @Test
    fun j54ACustomBundlerIsCheckedSavedAndSelectable() {
        val detail = launch<BlockChainDetailActivity>("Local EVM")
        compose.onNodeWithText(context.getString(R.string.bundler)).performClick()
        compose.waitForText(context.getString(R.string.custom_bundler))
        compose.onNodeWithText(context.getString(R.string.custom_bundler)).performClick()
        var request: ShadowActivity.IntentForResult? = null
        detail.onActivity { request = shadowOf(it).nextStartedActivityForResult }
        // CustomBundlerActivity is started for result with request code 102, and that result is
        // later handed back by hand.
        assertEquals(102, request!!.requestCode)

        // Launched for result so that its result code and data can be read once it finishes.
        val custom = ActivityScenario.launchActivityForResult<CustomBundlerActivity>(request!!.intent)
        // The first text field takes the name and the last takes the URL.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("My bundler")
        val url = compose.onAllNodes(hasSetTextAction()).onLast()
        fun save(text: String) {
            // The URL field is cleared before each entry so that the inputs do not run together.
            url.performTextClearance()
            url.performTextInput(text)
            compose.onNodeWithText(context.getString(R.string.save)).performClick()
        }
        save("not a url")
        compose.waitForText(WalletError.INVAILD_URL.message)
        save(TestHosts.bundler.url)
        // A URL already in the list is refused as a duplicate, and the stored list stays at one
        // entry.
        compose.waitForText(WalletError.URL_IS_EXIST.message)
        assertEquals(1, stored("EVM_1337").bundler_list!!.size)
        // The same server addressed by hostname is a different string, so it passes the duplicate
        // check.
        val mine = TestHosts.bundler.url.replace("127.0.0.1", "localhost")
        save(mine)
        // custom.result throws until the activity finishes with a result; runCatching turns that
        // into a polling condition.
        idleUntil("the custom screen to return") { runCatching { custom.result }.isSuccess }
        custom.close()
        // The new bundler is stored after the existing one, in insertion order.
        assertEquals(listOf(TestHosts.bundler.url, mine), stored("EVM_1337").bundler_list!!.map { it.url })

        // The result is delivered to the detail screen manually so its list reloads with the new
        // bundler.
        detail.onActivity { shadowOf(it).receiveResult(request!!.intent, custom.result.resultCode, custom.result.resultData) }
        compose.onNodeWithText(context.getString(R.string.bundler)).performClick()
        compose.waitForText("My bundler")
        compose.onNodeWithText("My bundler").performClick()
        compose.onNodeWithText(context.getString(R.string.save)).performClick()
        idleUntil("the custom bundler chosen") { stored("EVM_1337").selectedBundler?.url == mine }
    }
}
