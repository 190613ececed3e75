/*
 * Robolectric tests of wallet creation, driven through the real activities: the start screen's
 * terms dialog and promo, the invite-code and password screens, and what the success screen saves,
 * binds and reports. Each step launches one activity and performs Compose actions on it. It then
 * takes the next Intent the app started from the shadow application and launches that Intent with
 * launch(), so the screens are chained by their extras and not by navigation. await drives the
 * main looper and the compose rule between checks, so work that resumes on the main thread can
 * finish. The @Before resets the stubbed MMKV storage, touches TestHosts.backend and sets a system
 * property before any screen opens.
 */
package ai.lorrenex

import ai.lorrenex.blockchain.manager.evm.getEvmManager
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ui.activity.ConfirmPasswordActivity
import ai.lorrenex.ui.activity.CreatePasswordActivity
import ai.lorrenex.ui.activity.CreateSuccessActivity
import ai.lorrenex.ui.activity.InviteCodeActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.StartActivity
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.web3j.crypto.Bip32ECKeyPair
import org.web3j.crypto.Keys
import org.web3j.crypto.MnemonicUtils
import stubs.mmkv.ShadowMMKV
import unnamed.KeystoreCipher

private val app: Application get() = ApplicationProvider.getApplicationContext()
private fun str(id: Int): String = app.getString(id)

/**
 * Copies the intent before setClass, so an Intent returned by an earlier step is left unchanged.
 * The copy keeps its extras, which is how each screen receives what the one before it sent.
 */
private fun <A : Activity> launch(intent: Intent, cls: Class<A>): ActivityScenario<A> = ActivityScenario.launch(Intent(intent).setClass(app, cls))

/**
 * Matches only a clickable node whose text equals this label, so the same words shown as plain
 * text elsewhere are not picked.
 */
private fun ComposeTestRule.button(text: String) = onNode(hasText(text) and hasClickAction())

/** The start screen as the app opens it with no wallet. */
private fun openStartScreen(): ActivityScenario<StartActivity> = launch(startFromSplash(), StartActivity::class.java)

@RunWith(RobolectricTestRunner::class)
class CreateWalletTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun hosts() {
        ShadowMMKV.reset() // its @Resetter isn't run for a shadow named in robolectric.properties: no wallet is left from another test
        TestHosts.backend
        System.setProperty("lorrenex.aa.factory.v2", "0x1111111111111111111111111111111111111111")
    }

    /**
     * Runs the main looper and the compose rule (the app's coroutines resume on the main dispatcher
     * it drives) while background work goes on, until [done] gives a value.
     */
    private fun <T : Any> await(what: String, ms: Long = 20_000, done: () -> T?): T {
        // Polls until [done] returns non-null or [ms] of wall-clock time pass. With the default
        // 20_000 it gives up after about twenty seconds and throws AssertionError, which callers
        // can expect with assertThrows.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper by 100 ms of simulated time, so posted and delayed
            // main-thread work runs. Without it, coroutines on the main dispatcher would not
            // resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
            done()?.let { return it }
            // Gives background threads real time to progress between polls.
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The next activity the app starts of [cls], skipping others. */
    private fun awaitStarted(cls: Class<out Activity>, ms: Long = 20_000): Intent = await(cls.simpleName, ms) {
        // Drains started intents until one matches or the queue is empty. Unmatched intents before
        // the match are discarded, and the lazy sequence stops at the match, so later intents stay
        // queued for the next call.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
    }

    @Test
    fun j9TermsDialogOnFirstOpen() {
        getStableManager().setShowImportWallet(false)
        openStartScreen().use { start ->
            compose.onNodeWithText(str(R.string.lorrenex_service2), substring = true).performClick()
            // Each poll consumes one started intent, and only an ACTION_VIEW one ends the wait;
            // any other intent is dropped and the poll retries.
            val browser = await("browser intent") { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
            assertEquals("https://wallet-docs.example/privacy-policy-terms-of-service", browser.dataString)
            compose.onNodeWithText("Exit").performClick()
            // Exit finishes the start screen itself, not only the dialog.
            start.onActivity { assertTrue(it.isFinishing) }
        }
        // A fresh launch shows the dialog again because Exit did not accept the terms; Agree
        // closes it.
        openStartScreen().use {
            compose.onNodeWithText("Agree").performClick()
            compose.onNodeWithText("Terms of Service").assertDoesNotExist()
        }
        // A third launch checks that the agreement was remembered.
        openStartScreen().use { compose.onNodeWithText("Terms of Service").assertDoesNotExist() }
    }

    @Test
    fun j10ClaimPromoOnTheStartScreen() {
        getStableManager().setShowCreateWallet(false)
        openStartScreen().use {
            compose.onNodeWithText(str(R.string.weekly_exclusive)).assertExists()
            // The claim label can appear on more than one node, so the first match is clicked.
            compose.onAllNodesWithText(str(R.string.claim_1_gifts))[0].performClick()
            compose.onNodeWithText(str(R.string.weekly_exclusive)).assertDoesNotExist()
        }
        // The relaunch shows that the claimed promo stays hidden.
        openStartScreen().use { compose.onNodeWithText(str(R.string.weekly_exclusive)).assertDoesNotExist() }
    }

    @Test
    fun j11GetStartedThroughInviteCodeAndPasswordsCreatesTheWallet() {
        getStableManager().setShowCreateWallet(false)
        getStableManager().setShowImportWallet(false)
        // use closes each scenario once the next screen's intent is taken, so only one activity is
        // live at a time.
        val invite = openStartScreen().use {
            compose.onNodeWithText(str(R.string.get_started)).performClick()
            awaitStarted(InviteCodeActivity::class.java)
        }
        val create = launch(invite, InviteCodeActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("NOSUCH")
            compose.button(str(R.string.next)).performClick()
            // Refused: the server's answer opens no password screen. (Its toast isn't drawn: TopToast shows a SweetToast
            // only in the composition that calls show(), before the toast is visible.)
            assertThrows(AssertionError::class.java) { awaitStarted(CreatePasswordActivity::class.java, 2_000) }
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.button(str(R.string.skip)).performClick()
            awaitStarted(CreatePasswordActivity::class.java)
        }
        // Skip with a cleared field sends an empty invite code, not a missing extra;
        // getStringExtra would give null if the extra were absent.
        assertEquals("", create.getStringExtra("INVITE_CODE"))
        val confirm = launch(create, CreatePasswordActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("Abcdefg1")
            compose.button(str(R.string.create_password)).performClick()
            awaitStarted(ConfirmPasswordActivity::class.java)
        }
        val success = launch(confirm, ConfirmPasswordActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("Abcdefg2")
            // Done stays disabled while the confirmation differs from the password chosen on the
            // previous screen.
            compose.button(str(R.string.done)).assertIsNotEnabled()
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput("Abcdefg1")
            compose.button(str(R.string.done)).performClick()
            awaitStarted(CreateSuccessActivity::class.java)
        }
        assertEquals("Abcdefg1", success.getStringExtra("PASSWORD"))
        // The new wallet's keys travel as a Parcelable inside a nested bundle extra.
        val keypair = success.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable<WalletKeypair>("WALLET_KEYPAIR")!!
        val words = keypair.mnemonic!!
        assertEquals(12, words.split(" ").size)
        assertTrue(MnemonicUtils.validateMnemonic(words))
        // Derives the first EVM key from the mnemonic, with no passphrase, along evmPath, so the
        // app's address and private key must match this independent derivation.
        val derived = Bip32ECKeyPair.deriveKeyPair(Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(words, null)), evmPath)
        assertEquals(Keys.toChecksumAddress(Keys.getAddress(derived)), keypair.address)
        assertEquals(derived.privateKey, org.web3j.utils.Numeric.toBigInt(keypair.privateKey))
        // single throws unless the keystore has exactly one non-EVM chain. That chain's public key
        // must equal a separate Solana derivation from the same words.
        val solana = getWalletManager().createKeystore("Abcdefg1", keypair).chains.single { it.chaintype != "EVM" }
        assertEquals(unnamed.SolanaKeyUtils.deriveWalletKeypair(words).pubKey, solana.pubKey)
        launch(success, CreateSuccessActivity::class.java).use { compose.onNodeWithText(str(R.string.wallet_created)).assertExists() }
    }

    @Test
    fun j12CreateSuccessSavesBindsReportsAndOpensMain() {
        // A valid invite code is taken from another wallet's points record on the test backend.
        val code = runBlocking { getStableManager().points("another-wallet-key") }.data.inviteCode
        val success = createdWallet(code)
        val main = launch(success, CreateSuccessActivity::class.java).use {
            compose.onNodeWithText(str(R.string.skip)).performClick()
            compose.button(str(R.string.next)).performClick()
            awaitStarted(MainActivity::class.java)
        }
        val aaAddress = launch(main, MainActivity::class.java).use {
            // Stays null until a current chain is set, so the loop waits for MainActivity to load
            // the wallet before it reads the address.
            await("the wallet's account address") { StableConfig.getCurrentBlockChain()?.let { getWalletManager().walletAddress } }
        }
        val keystore = StableConfig.getKeystore()
        val keypair = success.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable<WalletKeypair>("WALLET_KEYPAIR")!!
        // Decrypting the stored keystore with the password and rebuilding the keypair must give
        // back the mnemonic the success screen received, which shows the saved keystore is the new
        // wallet.
        assertEquals(keypair.mnemonic, getEvmManager().createWalletKeypair(KeystoreCipher.decryptKeystore("Abcdefg1", keystore), keystore, "Abcdefg1").mnemonic)
        val walletKey = keystore.compressWalletKeyNoPrefix
        // The success screen's bind recorded the invite code against the new wallet's key.
        assertEquals(code, runBlocking { getStableManager().points(walletKey) }.data.bindInviteCode)
        // reported on its own, beside the invite code's binding and MainActivity's start
        idleUntil("the create_wallet report") { TestHosts.backend.deviceEvents.any { it["name"].asString == "create_wallet" && it["data"].asString.contains(walletKey) } }
        // The account address MainActivity resolves differs from the plain address of the
        // keystore's EVM key.
        assertTrue(aaAddress != getEvmManager().getWalletAddress(keystore))
        // Once a wallet is saved, the splash intent routes to MainActivity instead of the start
        // screen.
        assertEquals(MainActivity::class.java.name, startFromSplash().component?.className)
    }

    @Test
    fun aBindErrorOffersRetryAndSkip() {
        // NOSUCH is refused by the test backend, as in j11, so the bind fails.
        launch(createdWallet("NOSUCH"), CreateSuccessActivity::class.java).use {
            compose.onNodeWithText(str(R.string.skip)).performClick()
            compose.button(str(R.string.next)).performClick()
            // fetchSemanticsNodes().firstOrNull() stays null until the error text is drawn, which
            // keeps await polling.
            await("bind error") { compose.onAllNodesWithText(str(R.string.share_invite_code_error)).fetchSemanticsNodes().firstOrNull() }
            compose.onNodeWithText(str(R.string.share_retry)).performClick()
            // Retry fails the same way and shows the error again.
            await("bind error again") { compose.onAllNodesWithText(str(R.string.share_invite_code_error)).fetchSemanticsNodes().firstOrNull() }
            compose.onNodeWithText(str(R.string.share_skip)).performClick()
            awaitStarted(MainActivity::class.java)
        }
    }

    /** The CreateSuccessActivity intent ConfirmPasswordActivity's submit makes for a new wallet with [code]. */
    private fun createdWallet(code: String): Intent {
        // Starts at the confirm screen with the password, invite code and Created type already in
        // the extras, skipping the earlier screens. Typing the same password enables Done.
        val confirm = Intent(app, ConfirmPasswordActivity::class.java).putExtra("PASSWORD", "Abcdefg1")
            .putExtra("INVITE_CODE", code).putExtra("CREATE_PASSWORD_TYPE", CreatePasswordType.Created)
        return launch(confirm, ConfirmPasswordActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("Abcdefg1")
            compose.button(str(R.string.done)).performClick()
            awaitStarted(CreateSuccessActivity::class.java)
        }
    }

    // The BIP-44 path m/44'/60'/0'/0/0: hardened purpose, coin type and account, then the external
    // chain and the first address index.
    private val evmPath = intArrayOf(44 or Bip32ECKeyPair.HARDENED_BIT, 60 or Bip32ECKeyPair.HARDENED_BIT, 0 or Bip32ECKeyPair.HARDENED_BIT, 0, 0)
}
