/*
 * Tests WalletManagerActivity, reached from MainActivity's Settings tab, and the screens it opens:
 * switching to a team, Touch ID, password change, Drive and mnemonic backup, the private-key
 * screen and the delete rules. The base class walks from a stored wallet through Settings to the
 * manager. It then follows navigation by pulling the intent for a wanted activity class off the
 * shadow Application's started-activity queue and launching it with ActivityScenario. Helpers tap
 * texts by string id, type the password into the sheet and submit it with the IME action, and read
 * the WalletKeypair an intent carries. The delete tests share confirmDelete, which works the
 * dialog through its window's semantics nodes.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ui.activity.BackupActivity
import ai.lorrenex.ui.activity.BackupMnemonicsActivity
import ai.lorrenex.ui.activity.BackupPrivateKeyActivity
import ai.lorrenex.ui.activity.ConfirmPasswordActivity
import ai.lorrenex.ui.activity.CreatePasswordActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.StartActivity
import ai.lorrenex.ui.activity.WalletManagerActivity
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.wallet.aalibrary.AAConstantData
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.drive.DriveServer
import stubs.googlesignin.ShadowGoogleApiAvailability
import stubs.googlesignin.ShadowGoogleAuthUtil
import stubs.googlesignin.SignInResults
import unnamed.z40

/**
 * J44–J50: Settings "Wallet" → WalletManagerActivity and the screens it opens. Each job's test is a class of its own
 * below (a fresh JVM each).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class WalletManagerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()

    protected fun str(id: Int): String = context.getString(id)

    /** From the app's start with a stored wallet [edit]ed so: the Settings tab's "Wallet" row, and the screen it opens. */
    protected fun openWalletManager(edit: (StableKeystore) -> Unit = {}): ActivityScenario<WalletManagerActivity> {
        // edit is handed to storeSeenWallet before MainActivity launches, so each test fixes the
        // wallet's state up front.
        storeSeenWallet(edit)
        launchMain()
        compose.onNode(hasText(str(R.string.main_navigation_settings)) and isSelectable()).performClick()
        // The Wallet row shares its text with a selectable navigation item, so !isSelectable is
        // what picks the row.
        val row = hasText(str(R.string.main_navigation_wallet)) and !isSelectable()
        // The row is tapped only after StableConfig.currentChain is non-null.
        idleUntil("the chain list") { StableConfig.currentChain != null }
        compose.onNode(row).performScrollTo().performClick()
        // The click only queues the intent; started finds it and ActivityScenario.launch creates
        // the activity.
        return ActivityScenario.launch(started(WalletManagerActivity::class.java))
    }

    /** The next activity the app started of [cls], skipping others. */
    protected fun started(cls: Class<out Activity>): Intent {
        var intent: Intent? = null
        idleUntil(cls.simpleName) {
            // generateSequence pulls intents until the queue gives null, and firstOrNull stops at
            // the first one for cls. Intents for other classes ahead of it are dropped, while
            // later ones stay queued for the next call.
            intent = generateSequence { shadowOf(context as Application).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return intent!!
    }

    protected fun tap(text: Int) {
        // onNodeWithText fails at once when nothing matches, so the text is waited for first.
        compose.waitForText(str(text))
        compose.onNodeWithText(str(text)).performClick()
    }

    protected fun typePassword(password: String) {
        compose.waitForText(str(R.string.enter_password))
        // onNode fails if more than one node has SetText, so the sheet must show a single editable
        // field.
        compose.onNode(hasSetTextAction()).performTextInput(password)
        // The password is submitted through the keyboard action, not a button.
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /**
     * The keypair sits in a nested bundle; if either key is missing, its !! throws.
     */
    protected fun keypairOf(intent: Intent): WalletKeypair =
        intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable("WALLET_KEYPAIR")!!
}

class SwitchWalletTest : WalletManagerTest() {
    @Test
    fun j44SwitchToACorporateTeamAndBackToThePrivateWallet() {
        // The wallet is moved to the newest keystore version and given one team, Team A with
        // chainId 1337, so the switch list has an entry to pick.
        val manager = openWalletManager { keystore ->
            keystore.version = AAConstantData.newVersion()
            keystore.chains.first().corporateList = mutableListOf(StableKeystore.CorporateData("Team A", chainId = "1337"))
        }
        tap(R.string.switch_wallet)
        compose.waitForText("Team A")
        compose.onNodeWithText("Team A").performClick()
        // Saving starts MainActivity; started waits for that intent before the keystore is read.
        compose.onNodeWithText(str(R.string.save)).performClick()
        started(MainActivity::class.java)
        // Picking the team sets the version to V3's keystoreVersion, and the switch back below
        // restores newVersion().
        assertEquals(AAConstantData.V3.keystoreVersion, StableConfig.keystore.version)
        assertEquals("Team A", StableConfig.keystore.selectedCorporateName)

        manager.close()
        // The first manager is closed and a new one is launched directly, without going through
        // Settings again.
        ActivityScenario.launch(WalletManagerActivity::class.java)
        tap(R.string.switch_wallet)
        compose.waitForText("Team A")
        // Team A's text shows that the list has loaded; Private is the entry then picked.
        compose.onNodeWithText("Private").performClick()
        compose.onNodeWithText(str(R.string.save)).performClick()
        started(MainActivity::class.java)
        assertEquals(AAConstantData.newVersion(), StableConfig.keystore.version)
        assertEquals("", StableConfig.keystore.selectedCorporateName)
    }
}

class TouchIdTest : WalletManagerTest() {
    @Test
    fun j45TouchIdTurnedOnThenOpensALaterPasswordSheet() {
        z40.hardwareEnabled = true
        z40.fingerprintRegistered = true
        val manager = openWalletManager()
        tap(R.string.enable_touch_id)
        typePassword("Passw0rd!")
        compose.waitForText(str(R.string.verify_touch_id))
        z40.touch(true)
        // The block returns true once the keystore reports password-free pay for the wallet's
        // address.
        idleUntil("password-free pay on") { StableConfig.keystore.isAddressSupportFreePay() }

        // Later, Change password asks for the fingerprint; the stored password opens the keystore.
        manager.close()
        ActivityScenario.launch(WalletManagerActivity::class.java)
        tap(R.string.change_password)
        compose.waitForText(str(R.string.verify_touch_id))
        // A failed touch comes first and a matching one second; CreatePasswordActivity is expected
        // only after both.
        z40.touch(false)
        z40.touch(true)
        val create = started(CreatePasswordActivity::class.java)
        // No password is typed in this pass, yet the keypair handed on has the wallet key that the
        // stored password opens.
        assertEquals(getWalletManager().getKeypairByPassword("Passw0rd!").walletKey, keypairOf(create).walletKey)
    }
}

class ChangePasswordTest : WalletManagerTest() {
    @Test
    fun j46ChangePasswordTheOldOneStopsWorking() {
        openWalletManager()
        tap(R.string.change_password)
        typePassword("Passw0rd!")
        val create = started(CreatePasswordActivity::class.java)
        assertEquals(CreatePasswordType.ChangePassword, create.getSerializableExtra("CREATE_PASSWORD_TYPE"))
        // use closes the create screen once the confirm intent is captured, so only the confirm
        // screen's field exists when onNode looks for one.
        val confirm = ActivityScenario.launch<CreatePasswordActivity>(create).use {
            compose.onNode(hasSetTextAction()).performTextInput("Newpass12")
            compose.onNode(hasText(str(R.string.create_password)) and hasClickAction()).performClick()
            started(ConfirmPasswordActivity::class.java)
        }
        ActivityScenario.launch<ConfirmPasswordActivity>(confirm)
        compose.onNode(hasSetTextAction()).performTextInput("Newpass12")
        compose.onNode(hasText(str(R.string.done)) and hasClickAction()).performClick()
        // getKeypairByPassword throws for a wrong password, so runCatching turns the call into a
        // Boolean check.
        idleUntil("the new password") { runCatching { getWalletManager().getKeypairByPassword("Newpass12") }.isSuccess }
        assertThrows(Exception::class.java) { getWalletManager().getKeypairByPassword("Passw0rd!") }
    }
}

/**
 * The two Google sign-in classes are replaced by the test's shadows; naming them in
 * instrumentedPackages lets Robolectric apply those shadows.
 */
@Config(
    shadows = [ShadowGoogleAuthUtil::class, ShadowGoogleApiAvailability::class],
    instrumentedPackages = ["com.google.android.gms.auth.GoogleAuthUtil", "com.google.android.gms.common.GoogleApiAvailability"],
)
class DriveBackupTest : WalletManagerTest() {
    @Test
    fun j47BackUpToGoogleDriveListsTheFileAndCountsAsABackup() {
        val drive = DriveServer().start()
        // The Drive server's URL is set as a system property before the wallet manager opens.
        System.setProperty("lorrenex.drive.url", drive.url)
        openWalletManager()
        tap(R.string.backup)
        typePassword("Passw0rd!")
        val backup = ActivityScenario.launch<BackupActivity>(started(BackupActivity::class.java))
        var signIn: Intent? = null
        idleUntil("the sign-in intent") {
            // Sign-in is started for a result, so its intent is read from BackupActivity's own
            // shadow inside onActivity, on the activity's thread.
            backup.onActivity { a -> signIn = shadowOf(a).nextStartedActivityForResult?.intent }
            signIn != null
        }
        // The captured intent is answered with RESULT_OK and a signed-in result from
        // SignInResults.
        backup.onActivity { shadowOf(it).receiveResult(signIn, Activity.RESULT_OK, SignInResults.signedIn("me@example.com")) }
        compose.waitForText(str(R.string.google_drive_enabled))
        compose.onNodeWithText(str(R.string.backup_on_google_drive)).performClick()
        val keystore = StableConfig.keystore
        idleUntil("the file on Drive") { drive.files("me@example.com").any { it.name == keystore.driveFileName } }
        // single() also requires exactly one uploaded file, and its text must equal the keystore's
        // backupJson.
        assertEquals(keystore.backupJson, drive.files("me@example.com").single().text)
        // The backup counts once walletKeyBackup equals this wallet's key.
        idleUntil("the backup mark") { getWalletManager().walletKeyBackup == keystore.walletKey }
        drive.stop()
    }
}

class MnemonicBackupTest : WalletManagerTest() {
    /** J23 and J48: the Wallet tab's backup banner → wallet manager → Backup → the 12 words shown and copied → Done. */
    @Test
    fun j23j48TheBannerLeadsToTheTwelveWordsAndGoesOnceBackedUp() {
        storeSeenWallet()
        // This path starts at the Wallet tab's banner, so MainActivity is launched here and its
        // scenario is kept for later.
        val main = launchMain()
        tap(R.string.backup_manually)
        ActivityScenario.launch<WalletManagerActivity>(started(WalletManagerActivity::class.java))
        tap(R.string.backup)
        typePassword("Passw0rd!")
        ActivityScenario.launch<BackupActivity>(started(BackupActivity::class.java))
        tap(R.string.backup_mnemonics)
        val mnemonics = started(BackupMnemonicsActivity::class.java)
        // The words come from the keypair in the intent, and the screen is then checked against
        // them.
        val words = keypairOf(mnemonics).mnemonic!!.split(" ")
        assertEquals(12, words.size)
        ActivityScenario.launch<BackupMnemonicsActivity>(mnemonics)
        // substring = true lets a word match a node whose text holds more than that word.
        words.forEach { compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty().let(::assertTrue) }
        compose.onNodeWithText(str(R.string.copy)).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(words.joinToString(" "), clipboard.primaryClip!!.getItemAt(0).text)
        clipboard.clearPrimaryClip()

        compose.onNodeWithText(str(R.string.done)).performClick()
        // Done records the backup, so walletKeyBackup now holds the wallet key.
        assertEquals(StableConfig.keystore.walletKey, getWalletManager().walletKeyBackup)
        assertFalse(clipboard.hasPrimaryClip()) // Done leaves the words off the clipboard
        // MainActivity is moved to RESUMED before the banner is looked for again.
        main.moveToState(Lifecycle.State.RESUMED)
        idleUntil("the banner gone") { compose.onAllNodesWithText(str(R.string.backup_manually)).fetchSemanticsNodes().isEmpty() }
    }

}

class PrivateKeyScreenTest : WalletManagerTest() {
    @Test
    fun j49ThePrivateKeyScreenShows() {
        storeSeenWallet()
        // The screen is launched directly with no intent extras and checked only for its title and
        // Copy button.
        ActivityScenario.launch(BackupPrivateKeyActivity::class.java)
        compose.waitForText("Backup Private Key")
        compose.onNodeWithText(str(R.string.copy)).assertExists()
    }
}

abstract class DeleteDialogTest : WalletManagerTest() {
    /**
     * The wallet manager of a wallet backed up as the backup screens record it: Delete, [address] typed in its dialog, Delete.
     * Under Robolectric the dialog's window lays its text field out again after every layout, so Compose never idles while
     * it is open: the test advances Compose's clock itself and types and taps through the dialog window's semantics nodes.
     */
    protected fun confirmDelete(address: () -> String) {
        // The wallet is marked as backed up while it is stored, because without that mark Delete
        // is refused, as DeleteWithoutBackupTest checks.
        openWalletManager { getWalletManager().backupWalletKey(it.walletKey) }
        tap(R.string.delete)
        // Returns the first merged semantics node the matcher accepts in the latest dialog's
        // window, or null when no dialog is showing.
        fun dialogNode(matcher: SemanticsMatcher): SemanticsNode? {
            // Walks the view tree depth first and stops at each ViewRootForTest, which is where
            // the semantics owner is reached.
            fun roots(view: View): List<ViewRootForTest> =
                if (view is ViewRootForTest) listOf(view) else (0 until ((view as? ViewGroup)?.childCount ?: 0)).flatMap { roots((view as ViewGroup).getChildAt(it)) }
            val window = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window ?: return null
            return roots(window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }.firstOrNull { matcher.matches(it) }
        }
        // Each check first runs one frame by hand, since the dialog's content advances only as the
        // clock is moved.
        idleUntil("the Delete dialog") { compose.mainClock.advanceTimeByFrame(); dialogNode(hasText("Delete wallet")) != null }
        // The address is set by invoking the field's SetText action directly, which replaces its
        // text.
        dialogNode(hasSetTextAction())!!.config[SemanticsActions.SetText].action!!(AnnotatedString(address()))
        // One frame lets the typed text reach the dialog before Delete is pressed.
        compose.mainClock.advanceTimeByFrame()
        dialogNode(hasText(str(R.string.delete)) and hasClickAction())!!.config[SemanticsActions.OnClick].action!!()
    }
}

class DeleteWalletTest : DeleteDialogTest() {
    @Test
    fun j50DeleteAfterTheTypedAddressStartsOver() {
        confirmDelete { getWalletManager().walletAddress }
        started(StartActivity::class.java)
        assertNull(StableConfig.keystoreOrNull)
        // A later start from the splash leads to StartActivity as well.
        assertEquals(StartActivity::class.java.name, startFromSplash().component?.className)
    }
}

class DeleteWrongAddressTest : DeleteDialogTest() {
    @Test
    fun aWrongAddressIsRefused() {
        // An address other than the wallet's is refused with the input error, and the keystore
        // stays.
        confirmDelete { "0x0000000000000000000000000000000000000001" }
        compose.waitForText(str(R.string.input_address_error))
        assertTrue(StableConfig.keystoreOrNull != null)
    }
}

class DeleteWithoutBackupTest : WalletManagerTest() {
    @Test
    fun withoutABackupDeleteIsRefused() {
        // No edit is applied, so the wallet carries no backup mark.
        openWalletManager()
        tap(R.string.delete)
        compose.waitForText(str(R.string.please_back_up_your_wallet_before_deleting_it))
        assertTrue(StableConfig.keystoreOrNull != null)
    }
}

class DeleteDemoAccountTest : WalletManagerTest() {
    @Test
    fun theDemoAccountIsDeletedAtOnce() {
        // With the demo wallet key, Delete leads straight to StartActivity, with no backup check
        // and no address dialog.
        openWalletManager { it.walletKey = DEMO_WALLET_KEY }
        tap(R.string.delete)
        started(StartActivity::class.java)
        assertNull(StableConfig.keystoreOrNull)
    }
}

/** The wallet key the code treats as its demo account (CheckDemoAccountDialog). */
private const val DEMO_WALLET_KEY =
    "501cc11152ee01dab5b296e050b9026b2e270dd87a5fdd7cc968072724e7817ae16d47b3771fe89bc37fa45e44268056d3e29ba2f15362fa4dddecbd7a925dbd"
