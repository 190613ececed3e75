/*
 * Checks how the in-page provider's eth_signTypedData_v4 requests are handled by the ethWeb3
 * bridge. node runs the provider script with a fake window and prints each message the script
 * would post, one per line. Those lines are then fed, in order, to the bridge of a page opened in
 * the test. A request whose domain chainId is not the provider's 1337 gets sendError and opens no
 * dialog. The 1337 one is signed after the password prompt, and the signer is recovered from the
 * EIP-712 digest that web3j computes for the same JSON.
 */
package ai.lorrenex

import ai.lorrenex.config.getWalletManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import unnamed.EthWeb3JsInterface

/**
 * J60 with typed data: a page's eth_signTypedData_v4 requests as the app's provider script (res/raw trust_min.js) posts
 * them to the ethWeb3 bridge. Robolectric's WebView runs no JavaScript, so the script runs under node.
 */
class DappTypedDataTest : DappBrowserTest() {
    /**
     * A getter, so the EVM account is read from the wallet manager at each use, both when the node
     * program is written and when the signature is checked.
     */
    private val owner get() = getWalletManager().evmAccount

    /** v4 typed data: nested and referenced structs (sorted in the type), arrays, bytes, bytesN, a negative int, bool. */
    private fun typedData(chainId: Int) = """{"types":{"EIP712Domain":[{"name":"name","type":"string"},
        {"name":"chainId","type":"uint256"},{"name":"verifyingContract","type":"address"}],
        "Mail":[{"name":"from","type":"Person"},{"name":"to","type":"Person[]"},{"name":"file","type":"File"},
        {"name":"tag","type":"bytes4"},{"name":"change","type":"int256"},{"name":"urgent","type":"bool"}],
        "Person":[{"name":"name","type":"string"},{"name":"wallets","type":"address[]"}],
        "File":[{"name":"name","type":"string"},{"name":"data","type":"bytes"}]},"primaryType":"Mail",
        "domain":{"name":"Mail ✉","chainId":$chainId,"verifyingContract":"0xCcCCccccCCCCcCCCCCCcCcCccCcCCCcCcccccccC"},
        "message":{"from":{"name":"Cow","wallets":["0xCD2a3d9F938E13CD947Ec05AbC7FE734Df8DD826"]},
        "to":[{"name":"Bob","wallets":["0xbBbBBBBbbBBBbbbBbbBbbbbBBbBbbbbBbBbbBBbB"]},{"name":"Ann","wallets":[]}],
        "file":{"name":"note ✓","data":"0xdeadbeef01"},"tag":"0xcafe0001","change":-42,"urgent":true}}"""

    /** The messages trust_min.js posts to the ethWeb3 bridge for a page's eth_signTypedData_v4 requests of [typed]. */
    private fun posted(vararg typed: String): List<String> {
        // The provider script is read from the raw resource at each call and pasted whole into the
        // node program.
        val provider = context.resources.openRawResource(R.raw.trust_min).bufferedReader().use { it.readText() }
        // node reads its program from stdin. stderr is inherited, so script errors show in the
        // test log while stdout carries only the posted messages.
        val node = ProcessBuilder("node").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        node.outputStream.bufferedWriter().use { page ->
            page.write("var window = { ethWeb3: { postMessage: console.log } }, location = { origin: 'http://127.0.0.1' };\n$provider\n")
            page.write("var ethereum = new window.EthWeb3Provider({ chainId: '1337', address: '$owner' });\n")
            // Requests are written in argument order, so output lines come back in the same order.
            // v4 takes the typed data as a JSON string, hence JSON.stringify.
            typed.forEach { page.write("ethereum.request({ method: 'eth_signTypedData_v4', params: [ethereum.selectedAddress, JSON.stringify($it)] });\n") }
        }
        // Closing the writer in use ends stdin so node can exit. Lines are read to EOF, then exit
        // code 0 is required, so a script error fails here.
        return node.inputStream.bufferedReader().readLines().also { assertEquals(0, node.waitFor()) }
    }

    @Test
    fun j60TypedDataV4IsSignedAsItsEip712DigestOnlyForTheCurrentChain() {
        openPage()
        // Posted first, the chain-1 request is the one answered under id 1 below, and the
        // chain-1337 one under id 2.
        val (otherChain, current) = posted(typedData(1), typedData(1337))
        val bridge = bridge("ethWeb3") as EthWeb3JsInterface
        bridge.postMessage(otherChain)
        // chainId 1 differs from the provider's 1337, so the bridge replies with the invalid-chain
        // string instead of prompting.
        assertEquals("window.ethereum.sendError(1,\"${context.getString(R.string.invalid_chainid)}\")", reply("window.ethereum.sendError(1,"))
        assertNull(ShadowDialog.getLatestDialog())

        bridge.postMessage(current)
        signWithPassword()
        val signature = Sign.signatureDataFromHex(answer(reply("window.ethereum.sendResponse(2,")))
        // The digest is computed apart from the app by web3j's EIP-712 encoder from the same JSON.
        val digest = StructuredDataEncoder(typedData(1337)).hashStructuredData()
        // Keys.getAddress yields lowercase hex without 0x, hence the prefix and owner.lowercase().
        // A match shows the app signed exactly this digest.
        assertEquals(owner.lowercase(), "0x" + Keys.getAddress(Sign.signedMessageHashToKey(digest, signature)))
    }
}
