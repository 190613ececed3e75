/*
 * Decides the first screen at launch and routes "lorrenex" scheme deep links. initData checks
 * whether the app was already running and asks the view model for the wallet. A lorrenex link with
 * a non-blank wallet value goes to handleDeepLink, with the wallet loaded first unless the app is
 * running with a current chain. handleDeepLink acts only on the LINK action and keeps the "value"
 * parameter only when it is an http or https address. It then opens either the web view or
 * MainActivity, with the link passed as "SCHEME_LINK". The remaining cases go to the view model's
 * launchNextScreen.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.base.AppViewModel
import ai.lorrenex.base.BaseActivity
import ai.lorrenex.config.App
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.constants.SchemeActionType
import ai.lorrenex.ui.viewmodel.SplashViewModel
import android.content.Intent
import androidx.compose.runtime.Composable

class SplashActivity : BaseActivity<SplashViewModel>(SplashViewModel::class.java) {

    fun extractParam(url: String, name: String): String? {
        return Regex("$name=(.*)").find(url)?.groups?.get(1)?.value
    }

    fun openMainWithLink(link: String?) {
        val intent = Intent(this, MainActivity::class.java)
        link?.let { intent.putExtra("SCHEME_LINK", it) }
        startActivity(intent)
        // Finishing removes the splash so back does not return to it.
        finish()
    }

    fun openWebOrMain(url: String?) {
        // With no usable link or no current blockchain, only MainActivity opens.
        if (url.isNullOrBlank() || StableConfig.getCurrentBlockChain() == null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        WebViewActivity.start(this, url)
        finish()
    }

    /**
     * initData passes true when the app was already running, so the link opens straight in the web
     * view. False means a cold start, where MainActivity receives the link instead.
     */
    fun handleDeepLink(combinedLink: Boolean) {
        intent.data?.let { uri ->
            uri.scheme; uri.host
            uri.getQueryParameter("action").takeUnless { it.isNullOrEmpty() }
                ?.takeIf { it == SchemeActionType.LINK.action }?.let {
                    // Only a web page is handed on to the in-app browser.
                    val link = extractParam(uri.toString(), "value")
                        ?.takeIf { it.startsWith("http:") || it.startsWith("https:") }
                    if (combinedLink) openWebOrMain(link) else openMainWithLink(link)
                    // Returns even when the value is missing or not a web address, so only
                    // MainActivity opens and launchNextScreen is skipped.
                    return
                }
        }
        viewModel.launchNextScreen(this)
    }

    override fun initData() {
        // Requires the Application to be App and throws otherwise.
        val appViewModel = (application as? App) ?: throw NullPointerException("你的Application暂时无法使用getAppViewModel该方法")
        val app = appViewModel.createViewModelProvider().get(AppViewModel::class.java)

        val data = intent.data
        val appRunning = viewModel.isAppRunning(this)
        viewModel.getWallet(appRunning) {
            if (data != null) {
                // Links with any other scheme are left unhandled
                if (data.scheme == "lorrenex") {
                    // A blank wallet value skips the deep link and goes to the normal next screen.
                    if (!it.isNullOrBlank()) {
                        if (appRunning) {
                            // Even when the app is running, the wallet is loaded first if no
                            // current chain is set, so openWebOrMain can use the link.
                            if (StableConfig.getCurrentBlockChain() == null) {
                                getWalletManager().loadWallet(this, false) { handleDeepLink(true) }
                            } else {
                                handleDeepLink(true)
                            }
                        } else {
                            getWalletManager().loadWallet(this, false) { handleDeepLink(false) }
                        }
                    } else {
                        viewModel.launchNextScreen(this)
                    }
                }
            } else viewModel.launchNextScreen(this)
        }

    }

    @Composable
    override fun InitView(mViewModel: SplashViewModel) {
        SplashContent()
    }
}
