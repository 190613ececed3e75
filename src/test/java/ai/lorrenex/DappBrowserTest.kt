/*
 * Robolectric tests of the in-app dApp browser, one subclass per job, all sharing
 * DappBrowserTest's setup. The @Before stores a wallet on the local chains and opens MainActivity.
 * openPage then clicks the Cards tab's card, launches the started Intent as WebViewActivity and
 * captures its MathWebView once the LorreNex bridge is registered. Tests post JSON to a bridge
 * with eth, solana or info, and read the page's answer from the WebView shadow's last evaluated
 * script through reply, so openPage must run before bridge, reply or signWithPassword. Requests
 * that need a signature open a sign dialog and then a Compose password sheet, which
 * signWithPassword walks through.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.constants.WebViewTag
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.WebViewActivity
import ai.lorrenex.ui.customui.webview.MathWebView
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import com.blankj.utilcode.util.DeviceUtils
import java.lang.reflect.Proxy
import java.math.BigInteger
import org.bouncycastle.math.ec.rfc8032.Ed25519
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.utils.Numeric
import ai.lorrenex.data.solana.SolanaTransaction
import ai.lorrenex.data.solana.instrustions.SolanaTransfer
import ai.selbenex.utils.encryption.Base58
import stubs.evm.LocalChain
import unnamed.EthWeb3JsInterface
import unnamed.LorreNexJsInterface
import unnamed.SolanaInjecter

/**
 * J57 and J59-J63: the dApp browser opened from the card on the Cards tab. Robolectric's WebView runs no JavaScript, so
 * each test calls the bridges the app added to the page as the injected scripts would, and reads the script the app
 * hands back to the page. Each job is a class of its own (a fresh JVM).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class DappBrowserTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    protected lateinit var main: ActivityScenario<MainActivity>
    /**
     * Null when a test never opens the page, as in CorporateDappRefusalTest, which is why close()
     * uses a safe call.
     */
    protected var web: ActivityScenario<WebViewActivity>? = null
    /**
     * Assigned only by openPage; bridge, reply and the WebView shadows throw if it is read before
     * openPage runs.
     */
    protected lateinit var webView: MathWebView

    @Before
    fun walletOnTheLocalChains() {
        TestHosts.withChains = true
        storeSeenWallet()
        main = launchMain()
    }

    @After
    fun close() {
        web?.close()
        main.close()
    }

    /** Clicks the Cards tab's card and returns the intent the app started (null when none). */
    protected fun clickCard(): Intent? {
        // Requiring isSelectable picks the tab itself rather than any other text that reads the
        // same.
        compose.onNode(hasText(context.getString(R.string.cards)) and isSelectable()).performClick()
        compose.waitForText("Test card")
        compose.onNodeWithText("Test card").performClick()
        // Polls the started-activity queue for up to ten idle passes. The return inside let leaves
        // clickCard at once with the first intent found.
        repeat(10) { shadowOf(context as Application).nextStartedActivity?.let { return it }; idleUntil("a moment") { true } }
        return null
    }

    /** Opens the card's page in WebViewActivity and waits for the bridges the app adds to it. */
    protected fun openPage(tag: String? = null) {
        // clickCard()!! fails the test if the card started nothing. WEB_TAG is added only when a
        // tag is given.
        web = ActivityScenario.launch(clickCard()!!.apply { tag?.let { putExtra("WEB_TAG", it) } })
        idleUntil("the page's bridges") {
            // Re-reads the activity's WebView on each pass, since it may not exist yet on the
            // first ones.
            web!!.onActivity { it.webView?.let { view -> webView = view } }
            ::webView.isInitialized && shadowOf(webView).getJavascriptInterface("LorreNex") != null
        }
    }

    /**
     * Returns the object the app registered under [name]; callers cast it to the bridge type they
     * expect.
     */
    protected fun bridge(name: String): Any = shadowOf(webView).getJavascriptInterface(name)

    /** Waits until the last script the app ran in the page starts with [start], and returns it. */
    protected fun reply(start: String): String {
        var script = ""
        // The last script is kept outside the lambda, so a timeout is rethrown with up to 300
        // characters of what the page actually received.
        runCatching { idleUntil(start) { script = shadowOf(webView).lastEvaluatedJavascript.orEmpty(); script.startsWith(start) } }
            .onFailure { throw AssertionError("no reply $start; the last script: ${script.take(300)}") }
        return script
    }

    /**
     * The payload is inserted as raw JSON, not quoted, and every message carries the same local
     * dApp origin.
     */
    protected fun eth(id: Int, name: String, payload: String) = (bridge("ethWeb3") as EthWeb3JsInterface)
        .postMessage("""{"name":"$name","id":$id,"payload":$payload,"dapp":{"origin":"http://127.0.0.1","icon":""}}""")

    /** Signs in the app's sign sheet, then enters the password in the browser's password sheet. */
    protected fun signWithPassword() {
        // The sign sheet is a classic Dialog, not Compose, so it is found through ShadowDialog and
        // its button clicked by view id.
        idleUntil("the sign sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sign_bottom_sign_btn)!!.performClick()
        compose.waitForText(context.getString(R.string.enter_password))
        val field = compose.onAllNodes(hasSetTextAction()).onLast() // an earlier sheet's field may linger behind it
        field.performTextReplacement("Passw0rd!")
        field.performImeAction()
    }

    /** The quoted string a `sendResponse(id,"...")` script hands to the page. */
    protected fun answer(script: String) = script.substringAfter(",\"").substringBefore("\")")
}

class DappPageTest : DappBrowserTest() {
    @Test
    fun j57TheCardsPageLoadsWithTheProvidersAndHandsSchemesOn() {
        openPage()
        // The card's page is loaded with an extra header allowing any origin.
        assertEquals("http://127.0.0.1/cards/test", shadowOf(webView).lastLoadedUrl)
        assertEquals("*", shadowOf(webView).lastAdditionalHttpHeaders["Access-Control-Allow-Origin"])
        compose.waitForText(context.getString(R.string.app_name)) // the title until the page reports its own
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks() // pages load from now on
        // Asserts the app's client handles the URL itself, then returns whatever activity that
        // started, or null.
        @Suppress("DEPRECATION") fun open(url: String): Intent? {
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))
            return shadowOf(context as Application).nextStartedActivity
        }
        assertNull(open("http://127.0.0.1/cards/next")) // a link stays in the page, which starts with the providers in it
        // Loading a new page in place runs the injection script, which begins with this marker.
        val injected = reply("// EVM provider class")
        assertEquals("http://127.0.0.1/cards/next", shadowOf(webView).lastLoadedUrl)
        // The injected providers carry the wallet address and the local chain id 1337.
        listOf("window.EthWeb3Provider", getWalletManager().walletAddress, "\"1337\"", "window.solana = provider")
            .forEach { assertTrue(it, it in injected) }

        compose.waitForText("http://127.0.0.1/cards/next") // the page's title (Robolectric's WebView reports its url as the title)
        // 0.4 is onProgressChanged's 40 out of 100; at 100 the progress bar is removed.
        val progress = hasProgressBarRangeInfo(ProgressBarRangeInfo(0.4f, 0f..1f))
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        compose.onNode(progress).assertExists()
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        compose.onNode(progress).assertDoesNotExist()

        // alert() and prompt() wait on MessageDialog: alert's one button, Confirm, answers the page; prompt has Cancel too
        val receiverType = Class.forName("android.webkit.JsResult\$ResultReceiver")
        val confirmed = mutableListOf<Any>()
        val receiver = Proxy.newProxyInstance(receiverType.classLoader, arrayOf(receiverType)) { _, _, args -> confirmed += args[0]; null }
        /** Shows [message] by alert() or prompt(), presses [button] and returns the page's result. */
        fun answerDialog(prompt: Boolean, message: String, button: Int): JsResult {
            val chrome = shadowOf(webView).webChromeClient
            val url = "http://127.0.0.1/cards/test"
            // Builds a JsPromptResult for prompt() or a plain JsResult for alert() by reflection,
            // both wired to the recording receiver.
            val result = (if (prompt) JsPromptResult::class.java else JsResult::class.java).getConstructor(receiverType).newInstance(receiver)
            if (result is JsPromptResult) chrome.onJsPrompt(webView, url, message, "", result) else chrome.onJsAlert(webView, url, message, result)
            compose.waitForText(message)
            // An alert offers only Confirm, so no Cancel node may exist.
            if (!prompt) compose.onAllNodesWithText(context.getString(R.string.cancel)).assertCountEquals(0)
            compose.onNodeWithText(context.getString(button)).performClick()
            // Waits for the message to leave the screen, so the next dialog's text is not confused
            // with this one.
            idleUntil("the dialog closed") { compose.onAllNodesWithText(message).fetchSemanticsNodes().isEmpty() }
            return result
        }
        assertTrue(answerDialog(false, "Hello from the page", R.string.confirm) in confirmed)
        // Cancelling a prompt marks the result as cancelled and does not count as a confirmation.
        answerDialog(true, "Your name?", R.string.cancel).let { assertTrue(shadowOf(it).wasCancelled()); assertFalse(it in confirmed) }
        assertTrue(answerDialog(true, "Your city?", R.string.confirm) in confirmed)

        // The page asks for media: the camera is refused; with the microphone allowed, only the microphone is granted
        var answer = ""
        // A stub request whose grant records the granted resources and whose deny records
        // "denied".
        fun ask(vararg asked: String) = shadowOf(webView).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("http://127.0.0.1")
            override fun getResources(): Array<String> = arrayOf(*asked)
            override fun grant(resources: Array<String>) { answer = resources.joinToString() }
            override fun deny() { answer = "denied" }
        })
        ask(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        assertEquals("denied", answer)
        // Only after the app holds RECORD_AUDIO is the audio part of a mixed request granted;
        // video is still left out.
        shadowOf(context as Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        ask(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, answer)

        // Mail, messenger and other schemes leave the page for an outside activity. The app's own
        // browser link hands on its url parameter, and an APK link goes to the external browser.
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@app.example", open("mailto:help@app.example")!!.let { it.action to it.dataString })
        assertEquals("tg://resolve?domain=example", open("tg://resolve?domain=example")!!.dataString)
        assertEquals("weixin://dl/business", open("weixin://dl/business")!!.dataString)
        assertEquals("https://other.example/x", open("exampleapp://www.app.example/browser?url=https://other.example/x")!!.dataString)
        assertEquals("http://127.0.0.1/app.apk", open("http://127.0.0.1/app.apk")!!.dataString) // to the external browser

        // With history available, Back moves the page back once instead of closing the activity.
        shadowOf(webView).setCanGoBack(true)
        web!!.onActivity { it.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // The close button finishes the activity even when the page has history.
        compose.onNodeWithContentDescription("close").performClick()
        web!!.onActivity { assertTrue(it.isFinishing) }
    }
}

class CorporateDappRefusalTest : DappBrowserTest() {
    @Test
    fun aCorporateWalletOpensNoPage() {
        compose.waitForText(context.getString(R.string.cards))
        // Marking the keystore version as corporate makes the card start nothing and show a
        // refusal message instead.
        StableConfig.keystore.version = "Corporate_1"
        assertNull(clickCard())
        compose.waitForText(context.getString(R.string.the_corporate_wallet_does_not_support_dapp_operations))
    }
}

class EvmConnectTest : DappBrowserTest() {
    @Test
    fun j59AccountsPermissionsChainsRecoveryAndRpcCalls() {
        openPage()
        val account = getWalletManager().walletAddress
        eth(1, "requestAccounts", "{}")
        // requestAccounts answers with an array holding only the wallet's address.
        assertEquals("window.ethereum.sendResponse(1,[\"$account\"])", reply("window.ethereum.sendResponse(1,"))
        eth(2, "getPermissions", "{}")
        val permissions = reply("window.ethereum.sendResponse(2,")
        assertTrue(permissions, "\"parentCapability\":\"eth_accounts\"" in permissions && "\"value\":[\"$account\"]" in permissions)
        // 0x539 is 1337, the local chain's id; both this switch and the add request below answer
        // "1".
        eth(3, "switchEthereumChain", """{"chainId":"0x539"}""")
        assertEquals("window.ethereum.sendResponse(3,\"1\")", reply("window.ethereum.sendResponse(3,"))
        eth(4, "addEthereumChain", """{"chainId":"0x1"}""")
        assertEquals("window.ethereum.sendResponse(4,\"1\")", reply("window.ethereum.sendResponse(4,"))

        // A fixed private key gives a known address. r, s and v are joined into the 65-byte hex
        // signature that ecRecover must map back to that address.
        val signer = ECKeyPair.create(BigInteger.valueOf(123456789))
        val signature = Sign.signPrefixedMessage("hello".toByteArray(), signer).let { Numeric.toHexString(it.r + it.s + it.v) }
        eth(5, "ecRecover", """{"message":"hello","signature":"$signature"}""")
        assertEquals(Keys.toChecksumAddress(Keys.getAddress(signer)), answer(reply("window.ethereum.sendResponse(5,")))

        // The RPC call is forwarded to the node, and its answer must equal the balance read from
        // the node directly.
        eth(6, "rpcCall", """{"jsonrpc":"2.0","id":6,"method":"eth_getBalance","params":["${LocalChain.accounts[0]}","latest"]}""")
        val balance = LocalChain.web3j.ethGetBalance(LocalChain.accounts[0], DefaultBlockParameterName.LATEST).send().balance
        assertEquals(balance, Numeric.toBigInt(answer(reply("window.ethereum.sendResponse(6,"))))

        // Refused: another chain (a toast, and the page gets an error) and watchAsset
        eth(7, "switchEthereumChain", """{"chainId":"0x1"}""")
        compose.waitForText(context.getString(R.string.network_error_switch))
        assertEquals("window.ethereum.sendError(7,\"${context.getString(R.string.network_error_switch)}\")",
            reply("window.ethereum.sendError(7,"))
        eth(8, "watchAsset", """{"type":"ERC20"}""")
        assertEquals("window.ethereum.sendError(8,\"${context.getString(R.string.not_support_sign_error)}\")",
            reply("window.ethereum.sendError(8,"))
    }
}

class EvmSignTest : DappBrowserTest() {
    /**
     * The owner's EVM address, compared in lower case because Keys.getAddress returns lower-case
     * hex without the 0x prefix.
     */
    private val owner get() = getWalletManager().evmAccount

    /**
     * Enters the password, then parses the hex signature the page was sent for request [id].
     */
    private fun signed(id: Int): Sign.SignatureData {
        signWithPassword()
        return Sign.signatureDataFromHex(answer(reply("window.ethereum.sendResponse($id,")))
    }

    @Test
    fun j60PersonalAndEthSignMessagesAreSignedByTheOwnerAfterThePassword() {
        openPage()
        eth(1, "signPersonalMessage", """{"data":"Sign in to the test page"}""")
        val personal = signed(1)
        // Recovering the signer from the prefixed personal message must give the owner's address.
        assertEquals(owner.lowercase(), "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey("Sign in to the test page".toByteArray(), personal)))

        val hash = ByteArray(32) { it.toByte() } // eth_sign of hex data signs the bytes as given
        eth(2, "signMessage", """{"data":"${Numeric.toHexString(hash)}"}""")
        assertEquals(owner.lowercase(), "0x" + Keys.getAddress(Sign.signedMessageHashToKey(hash, signed(2))))
    }
}

class EvmDappSendTest : DappBrowserTest() {
    @Test
    fun j61APagesTransactionGoesAsAUserOperationThroughTheBundler() {
        val alice = "0x00000000000000000000000000000000000a11ce"
        val before = LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance
        openPage()
        val account = getWalletManager().walletAddress
        LocalChain.fund(account, BigInteger.TEN.pow(18))
        // 0x2386f26fc10000 is 10^16 wei, so the recipient's balance must rise by exactly that
        // amount.
        eth(1, "signTransaction", """{"from":"$account","to":"$alice","value":"0x2386f26fc10000"}""")
        signWithPassword()
        val hash = answer(reply("window.ethereum.sendResponse(1,"))
        assertEquals(before + BigInteger.TEN.pow(16), LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance)
        // The hash handed to the page is a mined transaction on the local node with a successful
        // status.
        assertEquals("0x1", LocalChain.web3j.ethGetTransactionReceipt(hash).send().transactionReceipt.get().status)
    }
}

class EvmDappFreeSendTest : DappBrowserTest() {
    @Test
    fun theClaimPagesTransactionIsPaidWithTheServersPoints() {
        val key = StableConfig.keystore.compressWalletKeyNoPrefix
        // Gives the wallet 100000 points on the test backend before the claim page opens.
        TestHosts.backend.points[key] = 100_000L
        val alice = "0x00000000000000000000000000000000000a11ce"
        val before = LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance
        // This tag opens the page in the mode where the points sheet appears before signing.
        openPage(WebViewTag.claimPolygonWusd.tag)
        val account = getWalletManager().walletAddress
        LocalChain.fund(account, BigInteger.TEN.pow(18))
        eth(1, "signTransaction", """{"from":"$account","to":"$alice","value":"0x2386f26fc10000"}""")
        idleUntil("the points sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The points sheet shows the balance set above.
        assertEquals("100000", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.pts_number_tv)!!.text.toString())
        signWithPassword()
        val hash = answer(reply("window.ethereum.sendResponse(1,"))
        assertEquals("0x1", LocalChain.web3j.ethGetTransactionReceipt(hash).send().transactionReceipt.get().status)
        assertEquals(before + BigInteger.TEN.pow(16), LocalChain.web3j.ethGetBalance(alice, DefaultBlockParameterName.LATEST).send().balance)
        // the gas came from the paymaster's deposit, paid for with points
        assertEquals(BigInteger.TEN.pow(18) - BigInteger.TEN.pow(16), LocalChain.web3j.ethGetBalance(account, DefaultBlockParameterName.LATEST).send().balance)
        // The backend deducted some points for the sponsored transaction.
        assertTrue(TestHosts.backend.points[key]!! < 100_000L)
    }
}

class SolanaDappTest : DappBrowserTest() {
    /**
     * The id is sent as a JSON string, and the callbacks quote it back the same way.
     */
    private fun solana(id: Int, method: String, payload: String = "{}") =
        (bridge("solanaInjecter") as SolanaInjecter).postMessage("""{"id":"$id","method":"$method","payload":$payload}""")

    /**
     * Ed25519 check against the 32-byte public key decoded from the base58 address.
     */
    private fun verifies(signatureHex: String, message: ByteArray, address: String) =
        Ed25519.verify(Numeric.hexStringToByteArray(signatureHex), 0, Base58.decode(address), 0, message, 0, message.size)

    @Test
    fun j62ConnectSignAMessageAndTransactionsWithoutBroadcasting() {
        // Switches the current chain from the local EVM network to the local Solana one and waits
        // for its SOL balance before the page opens.
        compose.waitForText("Local EVM")
        compose.onNodeWithText("Local EVM").performClick()
        compose.waitForText("Local Solana")
        compose.onNodeWithText("Local Solana").performClick()
        compose.waitForText("SOL")
        openPage()
        val address = getWalletManager().walletAddress
        solana(1, "connect")
        // connect answers with the address as publicKey inside an escaped JSON string, and a null
        // error.
        assertEquals("solanaInjecterCallback(\"1\",\"{\\\"publicKey\\\":\\\"$address\\\"}\",null)", reply("solanaInjecterCallback(\"1\""))
        solana(2, "disconnect")
        // disconnect answers with a null result and an empty error string.
        assertEquals("solanaInjecterCallback(\"2\",null,\"\")", reply("solanaInjecterCallback(\"2\""))

        val text = "Sign in to the test page".toByteArray()
        // The message bytes are sent as hex without a prefix; whatfor is the label the sign sheet
        // shows.
        solana(3, "signMessage", """{"data":"${Numeric.toHexStringNoPrefix(text)}","whatfor":"Sign in to the test page"}""")
        signWithPassword()
        // A signature is 64 bytes, i.e. 128 lower-case hex characters, so each match in the
        // callback is one signature.
        fun signatures(id: Int) = Regex("[0-9a-f]{128}").findAll(reply("solanaInjecterCallback(\"$id\",\"{")).map { it.value }.toList()
        assertTrue(verifies(signatures(3).single(), text, address))

        // Builds two unsigned transfers of 1000 and 2000 lamports to the same recipient, with
        // different blockhash bytes, paid for by the wallet.
        val recipient = Base58.encode(ByteArray(32) { 7 })
        val transfers = (1..2).map { n ->
            SolanaTransaction().createSolanaTransaction(Base58.encode(ByteArray(32) { n.toByte() }), listOf(SolanaTransfer(n * 1000L, address, recipient)))
                .apply { feePayer = address }.getAsByte()
        }
        solana(4, "signTransaction", """{"transaction":{"data":"${Numeric.toHexStringNoPrefix(transfers[0])}"}}""")
        signWithPassword()
        assertTrue(verifies(signatures(4).single(), transfers[0], address))

        // Signatures come back in request order, so zip pairs each one with its transfer.
        solana(5, "signAllTransactions", """{"transactions":[${transfers.joinToString(",") { "{\"data\":\"${Numeric.toHexStringNoPrefix(it)}\"}" }}]}""")
        signWithPassword()
        signatures(5).zip(transfers).forEach { (signature, transfer) -> assertTrue(verifies(signature, transfer, address)) }
        assertEquals(0L, TestHosts.solana.balance(recipient)) // nothing was sent
    }
}

class InfoBridgeTest : DappBrowserTest() {
    private fun info(id: Int, method: String) =
        (bridge("LorreNex") as LorreNexJsInterface).postMessage("""{"id":"$id","method":"$method","params":{}}""")

    @Test
    fun j63TheAppAnswersIsMathAppInfoAndTheCurrentWallet() {
        openPage()
        info(1, "isMath")
        // isMath answers 1 with a null error.
        assertEquals("mathwalletCallback(\"1\",null,1)", reply("mathwalletCallback(\"1\""))
        info(2, "getAppInfo")
        val appInfo = reply("mathwalletCallback(\"2\"")
        // The app info carries a version, this device's id and a language.
        listOf("\"version\":\"", "\"deviceId\":\"${DeviceUtils.getUniqueDeviceId()}\"", "\"language\":\"")
            .forEach { assertTrue(appInfo, it in appInfo) }
        info(3, "getCurrentWallet")
        // getCurrentWallet names the stored keystore.
        assertTrue("\"name\":\"${StableConfig.keystore.name}\"" in reply("mathwalletCallback(\"3\""))
        info(4, "walletPicker") // nothing is handed back
        idleUntil("a moment") { true }
        // The last script is still the reply to id 3, which shows walletPicker sent nothing back.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("mathwalletCallback(\"3\""))
    }
}
