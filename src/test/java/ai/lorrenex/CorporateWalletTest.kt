/*
 * Robolectric UI tests for company wallets with several signers: the abstract base stores a
 * wallet, registers teams, members and requests on the backend through TestHosts.backend, and
 * provides helpers to scan an invitation, review a request and store a company wallet directly.
 * Each subclass runs one scenario: scanning, creating, binding, syncing team data, listing
 * messages, sending, rejecting and approving. Checks read the server's recorded uploads and
 * messages, the keystore in StableConfig and balances on the local chain through web3j. Screens
 * are followed by taking the Intents Robolectric records and relaunching them, and activity
 * results are delivered by hand with receiveResult.
 */
package ai.lorrenex

import ai.lorrenex.blockchain.manager.evm.EvmManagerUtil
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getClientId
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.CorporateTypeRes
import ai.lorrenex.data.bean.MessageCreateReq
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.ui.activity.CreateCorporateWalletActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.MessageActivity
import ai.lorrenex.ui.activity.MessageReviewActivity
import ai.lorrenex.ui.activity.ScanActivity
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.accounts.SimpleAccountFactory
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.web3j.abi.datatypes.Address
import org.web3j.crypto.Keys
import org.web3j.utils.Numeric
import stubs.backend.APPROVED
import stubs.backend.REJECTED
import ai.lorrenex.blockchain.manager.evm.getCorporateManager
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CorporateOwners
import ai.lorrenex.data.local.CorporateSenderData
import ai.lorrenex.data.local.CorporateSignData
import ai.lorrenex.data.local.TransactionExtra
import stubs.evm.LocalChain
import java.math.BigInteger
import org.web3j.protocol.core.DefaultBlockParameterName
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import ai.lorrenex.ui.activity.AssetDetailActivity
import ai.lorrenex.ui.activity.ReviewSendActivity

/**
 * Company (multi-signer) wallets from MainActivity's Settings tab (J35-J41) and a company wallet's send (J30), against
 * the backend stand-in. Each job's test is a class of its own below (a fresh JVM each).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class CorporateWalletTest {
    /**
     * With no activity of its own, the rule drives the Compose screens of every ActivityScenario a
     * test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Three fixed addresses, converted to checksum form once, serve as the team's admin, boss and
     * staff keys; later list comparisons rely on this exact casing.
     */
    protected val admin = Keys.toChecksumAddress("0x00000000000000000000000000000000000ad111")
    protected val boss = Keys.toChecksumAddress("0x00000000000000000000000000000000000b0552")
    protected val staff = Keys.toChecksumAddress("0x000000000000000000000000000000000057aff1")

    @Before
    fun walletOnTheLocalChain() {
        TestHosts.withChains = true
        // The property is set only when it is missing, so a value supplied on the command line
        // wins.
        if (System.getProperty("lorrenex.aa.factory.v3") == null) System.setProperty("lorrenex.aa.factory.v3", "0x3333333333333333333333333333333333333333")
        // Stored before any activity is launched, so MainActivity opens onto this wallet.
        storeSeenWallet()
    }

    /** The invitation QR of team Acme on the local chain, for a [type] ("staff", "admin", "boss"); its URL is the stand-in's. */
    protected fun invitation(type: String): String {
        val company = JsonObject().apply {
            // The manager key is left empty, so only admin and boss are set on the company record.
            addProperty("admin_key", admin); addProperty("boss_key", boss); addProperty("manager_key", "")
            addProperty("chain_id", "1337"); addProperty("chain_type", "EVM")
        }
        val url = TestHosts.backend.addCompany("Acme", company)
        return Gson().toJson(CorporateTypeRes(admin, boss, "1337", "EVM", "Mia Manager", "mia@acme.example", "", "Acme", type, url))
    }

    /**
     * The ETH row shows that the wallet screen has loaded before the caller continues.
     */
    protected fun openMain(): ActivityScenario<MainActivity> =
        launchMain().also { compose.waitForText("ETH") }

    /**
     * The label is matched together with isSelectable so that the bottom navigation item is
     * clicked.
     */
    protected fun settings() = compose.onNode(hasText(context.getString(R.string.main_navigation_settings)) and isSelectable()).performClick()

    /** The Settings scan icon opens the scanner for result 101; the scanner is handed [text] (the camera is a device) and its result goes back to MainActivity. */
    protected fun scanFromSettings(main: ActivityScenario<MainActivity>, text: String) {
        // The camera permission is granted up front, so the scanner opens without a permission
        // request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        settings()
        // The points label shows that the Settings tab has rendered.
        compose.waitForText(context.getString(R.string.points))
        val title = context.getString(R.string.main_navigation_settings)
        // The scan icon has an empty content description and no text, so it is found as the first
        // clickable node beside the Settings title.
        compose.onAllNodesWithContentDescription("").filter(hasClickAction() and hasAnySibling(hasText(title))).onFirst().performClick()
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        main.onActivity { // past the activities started earlier (they're kept in the same list)
            // Skips earlier for-result starts until one with request code 101 appears; if the
            // queue runs out, request is null and the assertions below fail.
            do request = shadowOf(it).nextStartedActivityForResult while (request != null && request!!.requestCode != 101)
        }
        assertEquals(ScanActivity::class.java.name, request!!.intent.component?.className)
        assertEquals(101, request!!.requestCode)
        // setup takes ScanActivity through create, start and resume, so its barcode view gets
        // built.
        val controller = Robolectric.buildActivity(ScanActivity::class.java, request!!.intent).setup()
        val scan = controller.get()
        idleUntil("the scanner view") { findBarcodeView(scan.window.decorView) != null }
        val barcodeView = findBarcodeView(scan.window.decorView)!!.barcodeView
        // Reads BarcodeView's private callback through reflection so that a decoded result can be
        // fed in directly.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(barcodeView) as BarcodeCallback
        // The result carries the raw text and QR_CODE format, with no raw bytes or result points.
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        // The result code and Intent that ScanActivity set are passed on to MainActivity as the
        // result for request 101.
        main.onActivity { shadowOf(it).receiveResult(request!!.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent) }
        controller.pause().stop().destroy() // it finished itself
    }

    /**
     * Depth-first search that returns the first DecoratedBarcodeView in child order, or null if
     * there is none.
     */
    private fun findBarcodeView(view: View): DecoratedBarcodeView? = when (view) {
        is DecoratedBarcodeView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findBarcodeView(view.getChildAt(it)) }
        else -> null
    }

    protected fun nextStarted(): Intent {
        var intent: Intent? = null
        // Removes the next Intent recorded by the application's shadow, polling until one is
        // present.
        idleUntil("a started activity") { intent = shadowOf(context as Application).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Team Acme's entry for [key] on the server, with [signers] as its creating and signing keys. */
    protected fun member(key: String, signers: List<String>, aa: String = "0x00000000000000000000000000000000000ac3e0") =
        TestHosts.backend.addTeamMember(key, JsonObject().apply {
            // The member record fixes the threshold at 2 and uses the same signers for both
            // create_keys and sign_keys.
            addProperty("team", "Acme"); addProperty("chain_id", "1337"); addProperty("chain_type", "EVM")
            addProperty("aa_address", aa); addProperty("owner", key); addProperty("threshold", 2)
            add("create_keys", JsonArray().apply { signers.forEach { add(it) } }); add("sign_keys", JsonArray().apply { signers.forEach { add(it) } })
        })

    /** A transfer request of [key] on the server, as a member's app creates it. */
    protected fun request(key: String, amount: String) = runBlocking(Dispatchers.IO) {
        // The sender JSON carries a single signature by key with msgType 0 and an empty owner
        // list; messageCreate is called directly, and the test fails unless it returns code 0.
        val sender = """{"msgHash":"0x01","nonce":"0","sender":"0x00000000000000000000000000000000000ac3e0","msgType":0,"version":0,""" +
            """"sign":[{"signer":"$key","signData":"0x02"}],"initCode":{"owners":[],"threshold":2}}"""
        assertEquals(0, getStableManager().messageCreate(MessageCreateReq(key, "0x00000000000000000000000000000000000a11ce", "ETH", "18", "", amount, sender)).code)
    }

    /** Opens the request from MessageActivity's "Need my approval" list ([row] is its text there) and enters the password after [action]. */
    protected fun review(row: String, action: Int): ActivityScenario<MessageReviewActivity> {
        // The row is clicked in MessageActivity, and the review screen is then launched from the
        // Intent that click recorded.
        ActivityScenario.launch<MessageActivity>(Intent(context, MessageActivity::class.java))
        compose.waitForText(row)
        compose.onNodeWithText(row).performClick()
        val review = ActivityScenario.launch<MessageReviewActivity>(nextStarted())
        compose.waitForText(context.getString(action))
        compose.onNodeWithText(context.getString(action)).performClick()
        compose.waitForText(context.getString(R.string.enter_password))
        // The password field is the last text-input node; the IME action submits it.
        val password = compose.onAllNodes(hasSetTextAction()).onLast()
        password.performTextInput("Passw0rd!")
        password.performImeAction()
        return review
    }

    /** A company wallet of team Acme with [signers], the app's own key among them, stored as the app stores one. */
    protected fun storeCorporateWallet(signers: (String) -> List<String>) = storeWallet(AAConstantData.V3.keystoreVersion) { keystore ->
        val keys = signers(EvmManagerUtil().getEvmAddress(keystore)).toMutableList()
        keystore.selectedCorporateName = "Acme"
        // The second list is a copy, so the two signer lists of CorporateData do not share one
        // mutable list.
        keystore.chains.first { it.chaintype == "EVM" }.corporateList = mutableListOf(StableKeystore.CorporateData("Acme", keys, keys.toMutableList(), chainId = "1337"))
    }
}

class ScanInvitationTest : CorporateWalletTest() {
    @Test
    fun j35AStaffInvitationOpensTheCompanyWalletScreenAndOtherTextIsRefused() {
        val main = openMain()
        scanFromSettings(main, invitation("staff"))
        // A staff invitation leads to CreateCorporateWalletActivity, which carries the parsed
        // invitation as a parcelable in its bundle.
        val create = nextStarted()
        assertEquals(CreateCorporateWalletActivity::class.java.name, create.component?.className)
        @Suppress("DEPRECATION") val type = create.getBundleExtra("BUNDLE_CORPORATE_TYPE")!!.getParcelable<CorporateTypeRes>("CORPORATE_TYPE")!!
        assertEquals("Acme" to "staff", type.team to type.type)

        // Both a JSON object that is not an invitation and plain text must show invalid_qr_code.
        scanFromSettings(main, """{"type":"guest"}""")
        val invalid = context.getString(R.string.invalid_qr_code)
        compose.waitForText(invalid)
        idleUntil("the toast gone (it covers the top bar)") { compose.onAllNodesWithText(invalid).fetchSemanticsNodes().isEmpty() }
        scanFromSettings(main, "not a company invitation")
        compose.waitForText(invalid)
    }
}

class CreateCorporateWalletTest : CorporateWalletTest() {
    @Test
    fun j36StaffUploadsItsKeyAndTheCompanyWalletIsStoredAndShown() {
        val main = openMain()
        scanFromSettings(main, invitation("staff"))
        val create = ActivityScenario.launch<CreateCorporateWalletActivity>(nextStarted())
        compose.waitForText("Mia Manager")
        // The invitation's chain is shown by its local name.
        compose.onNodeWithText("Local EVM").assertExists()
        compose.onNodeWithText(context.getString(R.string.confirm)).performClick()

        val own = getWalletManager().getClientId()
        idleUntil("the key uploaded to the team's URL") { TestHosts.backend.uploadedKeys.any { it["key"].asString == own } }
        val upload = TestHosts.backend.uploadedKeys.first { it["key"].asString == own }
        // Signer addresses are sorted by numeric value before the account address is computed,
        // because the computed address depends on the owners' order.
        val signers = listOf(admin, own, boss).map { Numeric.toBigInt(it) }.sorted().map { Address(it) }
        // No threshold is passed here, in contrast to approveAsTheLastOf below.
        val expected = Keys.toChecksumAddress(SimpleAccountFactory.computeAccountAddress(signers, AAConstantData.V3.keystoreVersion, chainId = "1337"))
        assertEquals(expected, upload["aa_address"].asString)
        // The upload carries the keystore's compressed key as publickey.
        assertEquals(StableConfig.keystore.compressWalletKey, upload["publickey"].asString)

        idleUntil("the company wallet stored") { StableConfig.keystore.isCorporateWallet() }
        // On OkHttp's thread the app then names the team selected, saves, posts the event to MainActivity and finishes
        idleUntil("CreateCorporateWalletActivity finishing") { var finishing = false; create.onActivity { finishing = it.isFinishing }; finishing }
        val corporate = StableConfig.keystore.chains.first { it.chaintype == "EVM" }.corporateList!!.single()
        assertEquals("Acme" to "1337", corporate.corporateName to corporate.chainId)
        // After creation, the wallet address becomes the computed company account.
        assertEquals(expected, getWalletManager().walletAddress)
        idleUntil("MainActivity on the company wallet's version") {
            // The MainActivity view model's keystore version is read on the activity thread until
            // it reports V3.
            var version = ""; main.onActivity { version = it.viewModel.getKeystoreVersion().value }; version == AAConstantData.V3.keystoreVersion
        }
    }
}

class BindCorporateWalletTest : CorporateWalletTest() {
    @Test
    fun j37AnAdminBindsItsOwnWalletToTheTeamsUrl() {
        val main = openMain()
        scanFromSettings(main, invitation("admin"))
        val own = getWalletManager().getClientId()
        idleUntil("the admin's wallet bound") { TestHosts.backend.uploadedKeys.any { it["key"].asString == own } }
        val bound = TestHosts.backend.uploadedKeys.first { it["key"].asString == own }
        // For an admin invitation, the app uploads its own wallet address as aa_address under the
        // team's name.
        assertEquals(getWalletManager().walletAddress to "Acme", bound["aa_address"].asString to bound["team"].asString)
        assertEquals(StableConfig.keystore.compressWalletKey, bound["publickey"].asString)
        assertTrue(StableConfig.keystore.chains.all { it.corporateList.isNullOrEmpty() }) // no company wallet of its own
    }
}

class TeamInfoTest : CorporateWalletTest() {
    @Test
    fun j38TheServersTeamInfoIsSyncedIntoTheKeystore() {
        // The stored signers are admin, own and boss, while the server lists newAdmin in admin's
        // place.
        storeCorporateWallet { own -> listOf(admin, own, boss) }
        val own = getWalletManager().getClientId()
        val newAdmin = Keys.toChecksumAddress("0x00000000000000000000000000000000000ad222")
        member(own, listOf(newAdmin, own, boss))
        openMain()
        // Opening MainActivity must replace the stored signer list with the server's, in the
        // server's order.
        idleUntil("the server's signers in the keystore") {
            StableConfig.keystore.chains.first { it.chaintype == "EVM" }.corporateList!!.single().multiSignAddressList == listOf(newAdmin, own, boss)
        }
    }
}

class MessageListTest : CorporateWalletTest() {
    @Test
    fun j39MessagesListsTheRequestsINeedToApproveAndMyOwn() {
        val own = getWalletManager().getClientId()
        // own signs for staff's account, so staff's 1.5 ETH request lands in the approval list,
        // while own's own 2 ETH request appears only under My requests.
        member(staff, listOf(admin, staff, own))
        request(staff, "1.5")
        member(own, listOf(admin, own, boss))
        request(own, "2")
        openMain()
        settings()
        compose.waitForText(context.getString(R.string.messages))
        compose.onNodeWithText(context.getString(R.string.messages)).performClick()
        val messages = nextStarted()
        assertEquals(MessageActivity::class.java.name, messages.component?.className)
        ActivityScenario.launch<MessageActivity>(messages)
        // Request amounts are listed as negative values followed by the token symbol.
        compose.waitForText("-1.5 ETH")
        compose.onNodeWithText("-2 ETH").assertDoesNotExist()
        compose.onNodeWithText(context.getString(R.string.my_requests)).performClick()
        compose.waitForText("-2 ETH")
        compose.onNodeWithText("-1.5 ETH").assertDoesNotExist()
    }
}

class CorporateSendTest : CorporateWalletTest() {
    private val alice = "0x00000000000000000000000000000000000a11ce"

    private fun openSend(main: ActivityScenario<MainActivity>): ActivityScenario<AssetDetailActivity> {
        compose.onNodeWithText("ETH").performClick()
        val detail = ActivityScenario.launch<AssetDetailActivity>(nextStarted())
        compose.waitForText(context.getString(R.string.send))
        // The Send label can occur more than once on this screen, so the first match is clicked.
        compose.onAllNodesWithText(context.getString(R.string.send)).onFirst().performClick()
        return detail
    }

    @Test
    fun j30ASendBecomesARequestAwaitingApprovalAndBlocksTheNextOne() {
        storeCorporateWallet { own -> listOf(admin, own, boss) }
        val own = getWalletManager().getClientId()
        val main = openMain()
        val account = getWalletManager().walletAddress
        // The member's aa address is the stored company account, and the account is funded with
        // 10^18 wei, which is 1 ETH.
        member(own, listOf(admin, own, boss), account)
        LocalChain.fund(account, BigInteger.TEN.pow(18))
        // A downward swipe on the scrollable list triggers a refresh, so the funded balance is
        // loaded.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("$2000.00")
        // Alice's balance is recorded beforehand, to show later that nothing reached the chain.
        val before = LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance
        openSend(main).use {
            compose.waitForText(context.getString(R.string.received_address))
            // The recipient is entered by name, but the server message must carry alice's address,
            // so the name is resolved before the request is created.
            compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("alice.test")
            compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("0.01")
            compose.onNodeWithText(context.getString(R.string.next)).performClick()
            val review = nextStarted()
            assertEquals(ReviewSendActivity::class.java.name, review.component?.className)
            ActivityScenario.launch<ReviewSendActivity>(review)
        }
        compose.waitForText(context.getString(R.string.confirm))
        compose.onNodeWithText(context.getString(R.string.confirm)).performClick()
        compose.waitForText(context.getString(R.string.enter_password))
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Passw0rd!")
        compose.onAllNodes(hasSetTextAction()).onLast().performImeAction()

        idleUntil("the request on the server") { TestHosts.backend.messages.any { it["from_key"].asString == own } }
        val msg = TestHosts.backend.messages.single { it["from_key"].asString == own }
        // The send becomes a request with status W4SIGN, whose first signature belongs to the
        // sender.
        assertEquals(listOf("W4SIGN", alice, "0.01"), listOf(msg["status"].asString, msg["to"].asString, msg["amount"].asString))
        val signed = com.google.gson.JsonParser.parseString(msg["sender_sign_data"].asString).asJsonObject
        assertEquals(own, signed.getAsJsonArray("sign")[0].asJsonObject["signer"].asString)
        assertEquals(before, LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance) // nothing broadcast

        // While it waits, Send is refused
        openSend(main)
        // While a request is pending, opening Send shows the pending-approval notice instead of
        // the address form.
        compose.waitForText(context.getString(R.string.pending_previous_transaction_approval))
        compose.onNodeWithText(context.getString(R.string.received_address)).assertDoesNotExist()
    }
}

class RejectRequestTest : CorporateWalletTest() {
    @Test
    fun j41ARejectedRequestIsClosedOnTheServer() {
        val own = getWalletManager().getClientId()
        member(staff, listOf(admin, staff, own))
        request(staff, "1.5")
        openMain()
        review("-1.5 ETH", R.string.reject)
        // After the rejection, the single message on the server is REJECTED and holds no
        // signatures.
        idleUntil("the request rejected") { TestHosts.backend.messages.single()["status"].asString == REJECTED }
        assertEquals(0, TestHosts.backend.messages.single().getAsJsonArray("signatures").size())
    }
}

class ChangeManagerTest : CorporateWalletTest() {
    @Test
    fun aFirstChangeManagerApprovalOnlySignsTheSwapAndTheRequestKeepsWaiting() {
        val own = getWalletManager().getClientId()
        val newManager = Keys.toChecksumAddress("0x00000000000000000000000000000000000ad333")
        val account = "0x00000000000000000000000000000000000ac3e0"
        member(staff, listOf(admin, staff, boss), account)
        TestHosts.backend.addMessage(JsonObject().apply {
            // The Change Manager request is written directly to the server, with own as its only
            // approver and a threshold of 2.
            mapOf("type" to "Change Manager", "status" to "W4SIGN", "team" to "Acme", "chain_id" to "1337", "chain_type" to "EVM",
                "from" to admin, "from_key" to admin, "from_email" to "", "from_aa_address" to account, "to" to newManager, "to_key" to newManager,
                "to_email" to "", "employee" to "Sam Staff", "employee_key" to staff, "employee_email" to "", "sender_staff_name" to "",
                "reviewer_staff_name" to "", "amount" to "0", "token_symbol" to "", "token_decimals" to "18", "token_contract" to "",
                "sender_sign_data" to "").forEach { (k, v) -> addProperty(k, v) }
            addProperty("created_at", 0); addProperty("reviewed_at", 0); addProperty("threshold", 2)
            add("approvers", JsonArray().apply { add(own) }); add("signatures", JsonArray())
        })
        openMain()
        review(context.getString(R.string.change_manager), R.string.approve)
        compose.waitForText(context.getString(R.string.fee))
        // The last Confirm node is clicked, because the label can occur more than once once the
        // fee sheet is open.
        compose.onAllNodesWithText(context.getString(R.string.confirm)).onLast().performClick()

        idleUntil("the approver's signature on the server") { TestHosts.backend.messages.single()["sender_sign_data"].asString.isNotEmpty() }
        val msg = TestHosts.backend.messages.single()
        assertEquals("W4SIGN", msg["status"].asString) // one signature of the two the team needs
        val signed = com.google.gson.JsonParser.parseString(msg["sender_sign_data"].asString).asJsonObject
        // The signature data is marked msgType 1, whereas a transfer request from request() uses
        // 0.
        assertEquals(1, signed["msgType"].asInt)
        // Both sides are lowercased, so differences in casing between the stored and checksummed
        // forms do not matter.
        assertEquals(own.lowercase(), signed.getAsJsonArray("sign")[0].asJsonObject["signer"].asString.lowercase())
        // The owners inside initCode are the team's current signers as the member record lists
        // them.
        assertEquals(listOf(admin, staff, boss), signed.getAsJsonObject("initCode").getAsJsonArray("owners").map { it.asString })
    }
}

class ApproveRequestTest : CorporateWalletTest() {
    /** The app approves a company transfer that [others] staff members signed before it, the threshold reached with its signature. */
    private fun approveAsTheLastOf(others: Int) {
        // The property is read only for its side effect; the value itself is not used.
        LocalChain.corporateAccountFactory // the company accounts' factory (AA version V3) on the local chain
        val own = getWalletManager().getClientId()
        val staffKeys = List(others) { org.web3j.crypto.Keys.createEcKeyPair() }
        val staff = staffKeys.map { Keys.toChecksumAddress(Keys.getAddress(it)) }
        // The signers are own, the staff members and boss, and the threshold is others plus one.
        // For others = 2, the threshold is 3, so own's approval is the last signature needed and
        // boss never signs.
        val signers = listOf(own) + staff + boss
        val threshold = others + 1
        // The account address is computed the same way the app computes it, from the sorted
        // owners, V3, the threshold and chain 1337, so the request's sender matches the funded
        // account.
        val account = Keys.toChecksumAddress(SimpleAccountFactory.computeAccountAddress(
            signers.map { Numeric.toBigInt(it) }.sorted().map { Address(it) }, AAConstantData.V3.keystoreVersion, BigInteger.valueOf(threshold.toLong()), "1337"))
        // Every staff member is registered as a member of that account.
        staff.forEach { member(it, signers, account) }
        LocalChain.fund(account, BigInteger.TEN.pow(18))
        val alice = "0x00000000000000000000000000000000000a11ce"
        val before = LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance

        // The staff members' apps sign the transfer at the account's sequence number 0; the first sends the request (J30)
        val tx = TransactionExtra().apply { chain_id = "1337"; to = alice; value = "0.01"; decimal = 18; nonce = "0" }
        // Each staff key signs the same transfer at nonce "0" through the corporate manager.
        val signed = staffKeys.mapIndexed { i, key ->
            getCorporateManager().transfer(WalletKeypair(address = staff[i], privateKey = Numeric.toHexStringWithPrefix(key.privateKey)), tx)
        }
        val sender = Gson().toJson(CorporateSenderData(signed[0].msgHash, "0", account, 0, 0,
            signed.mapIndexed { i, it -> CorporateSignData(staff[i], it.signData) }.toMutableList(), CorporateOwners(signers, threshold)))
        // The first staff member creates the request, carrying all the staff signatures and the
        // owner list with its threshold.
        runBlocking(Dispatchers.IO) { getStableManager().messageCreate(MessageCreateReq(staff[0], alice, "ETH", "18", "", "0.01", sender)) }

        openMain()
        review("-0.01 ETH", R.string.approve)
        compose.waitForText(context.getString(R.string.fee)) // the bundler's gas estimate
        compose.onAllNodesWithText(context.getString(R.string.confirm)).onLast().performClick()
        idleUntil("the transfer carried out by the company account") {
            // 0.01 ETH is 10^16 wei, so alice's balance must rise by exactly that amount.
            LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance == before + BigInteger.TEN.pow(16)
        }
        // After the transfer on chain, the request is marked APPROVED on the server.
        idleUntil("the request approved on the server") { TestHosts.backend.messages.single { it["from_key"].asString == staff[0] }["status"].asString == APPROVED }
    }

    @Test
    fun j40AnApprovalReachingTheThresholdIsCarriedOutOnTheChain() = approveAsTheLastOf(1)

    /** The company account takes the signatures once each, in its owners' ascending order. */
    @Test
    fun anApprovalAfterTwoOthersReachesAThresholdOfThree() = approveAsTheLastOf(2)
}
