/*
 * Exercises the three ways to import a wallet from the start screen's import list: mnemonic words,
 * a Google Drive backup and the demo account. Before each test, the abstract base resets the MMKV
 * shadow and sets system properties for an AA factory address and the local Drive server's URL.
 * Tests walk the flow one activity at a time: click in a launched scenario, wait with awaitStarted
 * for the intent the click recorded, close that scenario and launch the next from the intent.
 * await pumps the main looper and Compose's clock together, because key derivation and network
 * work run off the main thread. evmOwner derives the expected address with web3j alone, so the
 * asserts do not rest on the app's derivation.
 */
package ai.lorrenex

import ai.lorrenex.blockchain.manager.evm.getEvmManager
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ui.activity.ConfirmPasswordActivity
import ai.lorrenex.ui.activity.CreatePasswordActivity
import ai.lorrenex.ui.activity.CreateSuccessActivity
import ai.lorrenex.ui.activity.ImportWalletActivity
import ai.lorrenex.ui.activity.ImportWalletListActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.StartActivity
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.wallet.aalibrary.AAConstantData
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.After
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
import org.web3j.crypto.Bip32ECKeyPair
import org.web3j.crypto.Keys
import org.web3j.crypto.MnemonicUtils
import stubs.drive.DriveServer
import stubs.googlesignin.ShadowGoogleApiAvailability
import stubs.googlesignin.ShadowGoogleAuthUtil
import stubs.googlesignin.SignInResults
import stubs.mmkv.ShadowMMKV

private val app: Application get() = ApplicationProvider.getApplicationContext()
private fun str(id: Int): String = app.getString(id)

/**
 * Copies the intent and retargets it at cls, so its extras carry over to the scenario.
 */
private fun <A : Activity> launch(intent: Intent, cls: Class<A>): ActivityScenario<A> = ActivityScenario.launch(Intent(intent).setClass(app, cls))

/**
 * Only clickable nodes match, so a title sharing a button's label is not clicked.
 */
private fun ComposeTestRule.button(text: String) = onNode(hasText(text) and hasClickAction())

@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowGoogleAuthUtil::class, ShadowGoogleApiAvailability::class],
    // The two shadowed classes only: instrumenting all of com.google.android.gms.common breaks its Logger (VerifyError).
    instrumentedPackages = ["com.google.android.gms.auth.GoogleAuthUtil", "com.google.android.gms.common.GoogleApiAvailability"],
)
abstract class ImportWalletTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // Started when the test instance is built, giving one server per test. It is stopped in
    // stopDrive after the test.
    protected val drive = DriveServer().start()
    // Twelve BIP-39 words shared by the tests; evmOwner turns the same words into the expected
    // address.
    protected val words = "legal winner thank year wave sausage worth useful legal winner thank yellow"

    @Before
    fun hosts() {
        ShadowMMKV.reset() // its @Resetter is not called between tests: no generated ShadowProvider runs it
        // Read only for its effect; the value itself is unused.
        TestHosts.backend
        // Set before any activity launches, so code reading these properties at startup sees the
        // test values. The Drive URL points the app at the local server.
        System.setProperty("lorrenex.aa.factory.v2", "0x1111111111111111111111111111111111111111")
        System.setProperty("lorrenex.drive.url", drive.url)
    }

    @After
    fun stopDrive() = drive.stop()

    /** The import list, opened as the start screen's "Already have an account? Import" opens it. */
    protected fun openImportList(): ActivityScenario<ImportWalletListActivity> {
        // use closes the StartActivity scenario once the click's intent has been captured.
        val list = launch(startFromSplash(), StartActivity::class.java).use {
            compose.onNodeWithText(str(R.string.already_have_an_account_import)).performClick()
            awaitStarted(ImportWalletListActivity::class.java)
        }
        // The start screen opens the list in Imported mode, carried as a serializable extra.
        assertEquals(CreatePasswordType.Imported, list.getSerializableExtra("CREATE_PASSWORD_TYPE"))
        return launch(list, ImportWalletListActivity::class.java)
    }

    /**
     * Runs the main looper and Compose's clock (for sheet animations) while background work (key derivation, hosts)
     * goes on, until [done] gives a value or 30 s pass.
     */
    protected fun <T : Any> await(what: String, done: () -> T?): T {
        // A deadline 30 s ahead, in nanoseconds.
        val end = System.nanoTime() + 30_000_000_000
        while (System.nanoTime() < end) {
            // Each round idles 100 ms of the main looper and advances Compose's clock by the same
            // 100 ms, so posted work and animations move in step. The 25 ms sleep gives background
            // threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            // The first non-null value ends the wait and is returned. null keeps polling until the
            // deadline throws.
            done()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The next activity the app starts of [cls], skipping others. */
    protected fun awaitStarted(cls: Class<out Activity>): Intent = await(cls.simpleName) {
        // Drains the started-intent queue until an intent for cls turns up; earlier ones are
        // discarded. If none matches, the queue is left empty and await polls again.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
    }

    protected fun awaitText(text: String) =
        await("\"$text\"") { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().firstOrNull() }

    protected fun evmOwner(words: String): String {
        // m/44'/60'/0'/0/0, the first address on the usual Ethereum path. Only the first three
        // levels are hardened.
        val path = intArrayOf(44 or Bip32ECKeyPair.HARDENED_BIT, 60 or Bip32ECKeyPair.HARDENED_BIT, 0 or Bip32ECKeyPair.HARDENED_BIT, 0, 0)
        // The seed is made with no passphrase (null), then the path above is walked from the
        // master key.
        val key = Bip32ECKeyPair.deriveKeyPair(Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(words, null)), path)
        // Returned in checksum case, which is compared as-is with the app's address.
        return Keys.toChecksumAddress(Keys.getAddress(key))
    }
}

class ImportListTest : ImportWalletTest() {
    @Test
    fun j13TheImportListShowsItsThreeMethods() {
        // use closes the list scenario after the three entries and the title are found.
        openImportList().use {
            compose.onNodeWithText(str(R.string.import_wallet)).assertExists()
            listOf(R.string.import_by_google_drive, R.string.import_by_mnemonics, R.string.demo_account)
                .forEach { compose.onNodeWithText(str(it)).assertExists() }
        }
    }
}

class ImportMnemonicTest : ImportWalletTest() {
    @Test
    fun j14ImportByMnemonicWithAllVersionsStoresTheWalletTheWordsDerive() {
        val importIntent = openImportList().use {
            compose.onNodeWithText(str(R.string.import_by_mnemonics)).performClick()
            awaitStarted(ImportWalletActivity::class.java)
        }
        // The list tells the import screen which method was chosen through WALLET_TYPE.
        assertEquals("Mnemonics", importIntent.getStringExtra("WALLET_TYPE"))
        val create = launch(importIntent, ImportWalletActivity::class.java).use {
            // abandon x12 fails BIP-39's checksum: the code's message shows and no password screen opens.
            compose.onNode(hasSetTextAction()).performTextInput(List(12) { "abandon" }.joinToString(" "))
            compose.button(str(R.string.next)).performClick()
            // The message is awaited before the queue is checked, so the refusal has run by then.
            awaitText("Wrong checksum")
            // The queue is empty, so the bad words opened no password screen.
            assertNull(shadowOf(app).nextStartedActivity)
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput(words)
            // Checks the all-versions option before the valid words are submitted.
            compose.onNodeWithText(str(R.string.import_all_wallet_versions)).performClick()
            compose.button(str(R.string.next)).performClick()
            awaitStarted(CreatePasswordActivity::class.java)
        }
        assertEquals(CreatePasswordType.Imported, create.getSerializableExtra("CREATE_PASSWORD_TYPE"))
        // The option reaches the password screen as CHECK_ALL_VERSION, defaulting to false when
        // absent.
        assertTrue(create.getBooleanExtra("CHECK_ALL_VERSION", false))
        // The derived keypair travels as a parcelable inside a bundle extra, not as a top-level
        // extra.
        val keypair = create.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable<WalletKeypair>("WALLET_KEYPAIR")!!
        // With all versions checked, the keypair carries the old AA version, and the stored
        // keystore keeps it too.
        assertEquals(AAConstantData.oldVersion(), keypair.version)
        val confirm = launch(create, CreatePasswordActivity::class.java).use {
            // The same password is entered on both the create and confirm screens.
            compose.onNode(hasSetTextAction()).performTextInput("Abcdefg1")
            compose.button(str(R.string.create_password)).performClick()
            awaitStarted(ConfirmPasswordActivity::class.java)
        }
        val success = launch(confirm, ConfirmPasswordActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("Abcdefg1")
            compose.button(str(R.string.done)).performClick()
            awaitStarted(CreateSuccessActivity::class.java)
        }
        launch(success, CreateSuccessActivity::class.java).use {
            compose.onNodeWithText(str(R.string.wallet_imported)).assertExists()
            // Skip leaves the backup offer, and Next finishes the flow into MainActivity.
            compose.onNodeWithText(str(R.string.skip)).performClick()
            compose.button(str(R.string.next)).performClick()
            awaitStarted(MainActivity::class.java)
        }
        val stored = StableConfig.getKeystore()
        assertEquals(evmOwner(words), getEvmManager().getWalletAddress(stored))
        assertEquals(AAConstantData.oldVersion(), stored.version)
        // The report arrives in the background, so the backend's device events are polled for one
        // naming import_wallet and this wallet's compressed key.
        await("import_wallet report") { TestHosts.backend.deviceEvents.firstOrNull { it.toString().contains("import_wallet") && it.toString().contains(stored.compressWalletKeyNoPrefix) } }
    }
}

class RestoreFromDriveTest : ImportWalletTest() {
    @Test
    fun j15RestoreFromADriveBackupRefusesAWrongPassword() {
        val account = "restore@example.com"
        // The backup is made with the app's own keystore code from the same words at the new AA
        // version and put on the Drive server under the account, so the restore finds exactly this
        // file.
        val original = getWalletManager().createKeystore("Abcdefg1", getEvmManager().deriveKeypair(words, AAConstantData.newVersion()))
        drive.putFile(account, original.driveFileName, original.backupJson)
        val success = openImportList().use { list ->
            compose.onNodeWithText(str(R.string.import_by_google_drive)).performClick()
            // A non-null intent ends the await: the var i lets the onActivity callback hand its
            // result back to the lambda.
            val signIn = await("sign-in intent") {
                var i: Intent? = null
                // Sign-in is started for result from the list activity. Its queue is drained until
                // the SignInHubActivity intent appears, which is kept so it can be answered.
                list.onActivity { a -> i = generateSequence { shadowOf(a).nextStartedActivityForResult?.intent }.firstOrNull { it.component?.className?.endsWith(".SignInHubActivity") == true } }
                i
            }
            // Returning RESULT_OK with the account's sign-in data completes sign-in without the
            // real sign-in screens.
            list.onActivity { shadowOf(it).receiveResult(signIn, Activity.RESULT_OK, SignInResults.signedIn(account)) }
            // The file name showing means the app listed this account's files on the Drive server.
            awaitText(original.driveFileName)
            compose.onNodeWithText(original.driveFileName).performClick()
            compose.button(str(R.string.next)).performClick()
            awaitText(str(R.string.enter_password))
            compose.onNode(hasSetTextAction()).performTextInput("Wrong123")
            // The IME action submits the password.
            compose.onNode(hasSetTextAction()).performImeAction()
            // takeIf turns false into null, so await keeps polling until the prompt has closed.
            await("prompt closed") { compose.onAllNodesWithText(str(R.string.enter_password)).fetchSemanticsNodes().isEmpty().takeIf { it } }
            // Next reopens the prompt for the second attempt.
            compose.button(str(R.string.next)).performClick()
            awaitText(str(R.string.enter_password))
            compose.onNode(hasSetTextAction()).performTextInput("Abcdefg1")
            compose.onNode(hasSetTextAction()).performImeAction()
            awaitStarted(CreateSuccessActivity::class.java)
        }
        // The wrong password, tried first, opened no success screen: the first one carries the right password.
        assertEquals("Abcdefg1", success.getStringExtra("PASSWORD"))
        // The file listing was asked for in the appDataFolder space.
        assertTrue(drive.requests.any { it.startsWith("GET /drive/v3/files?") && it.contains("spaces=appDataFolder") })
        assertEquals(CreatePasswordType.ImportByDrive, success.getSerializableExtra("CREATE_PASSWORD_TYPE"))
        launch(success, CreateSuccessActivity::class.java).use {
            // A Drive restore shows no backup offer on the success screen.
            compose.onNodeWithText(str(R.string.backup)).assertDoesNotExist()
            compose.onNodeWithText(str(R.string.next)).performClick()
            // The second Next is matched by its Button role, so it is told apart from other nodes
            // showing the same text.
            compose.onNode(hasText(str(R.string.next)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
            awaitStarted(MainActivity::class.java)
        }
        // The restored keystore holds the very wallet key that was backed up.
        assertEquals(original.walletKey, StableConfig.getKeystore().walletKey)
        assertEquals(evmOwner(words), getEvmManager().getWalletAddress(StableConfig.getKeystore()))
    }
}

class ImportDemoAccountTest : ImportWalletTest() {
    @Test
    fun j16TheDemoAccountsPlaceholderIsNoMnemonicSoNothingIsSaved() {
        openImportList().use {
            compose.onNodeWithText(str(R.string.demo_account)).performClick()
            // The demo entry supplies a placeholder that fails the word-list check. The message
            // naming it is the only result.
            awaitText("Mnemonic word 'YOUR_DEMO_WALLET_MNEMONIC' should be in the word list")
        }
        // Every started intent is drained, and none targets MainActivity.
        assertNull(generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == MainActivity::class.java.name })
        // orEmpty counts a null keystore the same as an empty one.
        assertEquals("", getWalletManager().keystoreJson.orEmpty())
    }
}
