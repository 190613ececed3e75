package unnamed

import ai.lorrenex.R
import ai.lorrenex.blockchain.manager.evm.evmManager
import ai.lorrenex.config.StableConfig
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Puts the wallet's providers into every page as it starts: res/raw trust_min (the EVM provider
 * class), web3_config (window.ethereum for the current chain) and solanainject (window.solana).
 */
class MathWebClient(private val context: Context) : WebViewClient() {

    private fun rawText(id: Int): String =
        context.resources.openRawResource(id).bufferedReader().use { it.readText() }

    /** The three scripts, web3_config filled with the wallet address, rpc url and chain id of the current chain. */
    fun providerScript(): String {
        val chain = StableConfig.currentBlockChain
        val address = if (chain == null) "" else evmManager.getAddress(StableConfig.keystore, chain)
        val web3Config = String.format(rawText(R.raw.web3_config), address, chain?.rpcUrl ?: "", chain?.chain_id ?: "")
        return rawText(R.raw.trust_min) + "\n" + web3Config + "\n" + rawText(R.raw.solanainject)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        view.evaluateJavascript(providerScript(), null)
    }
}
