/*
 * Drives the General settings screen from the main screen's Settings tab and checks what each
 * choice stores and how the app reacts. Before each test, the abstract base stores a wallet,
 * launches MainActivity and waits for the ETH row. It then switches to Settings, clicks General
 * and launches GeneralActivity from the intent that click recorded. Subclasses pick a value
 * through choose. Currency must change fiat amounts in place. Language and theme must restart the
 * app, which restarted checks from the started intent before closing both old scenarios and
 * launching the new MainActivity.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.local.AppThemeState
import ai.lorrenex.ui.activity.GeneralActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.theme.darkColorScheme
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.evm.LocalChain

/** J55 from MainActivity's Settings tab: "General" → GeneralActivity's currency, language and theme, a class each. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class GeneralSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    protected lateinit var main: ActivityScenario<MainActivity>
    protected lateinit var general: ActivityScenario<GeneralActivity>

    @Before
    fun openGeneral() {
        // Set before the wallet is stored and MainActivity launched, so both run with chains
        // enabled.
        TestHosts.withChains = true
        storeSeenWallet()
        main = launchMain()
        compose.waitForText("ETH")
        tab(R.string.main_navigation_settings)
        compose.waitForText(context.getString(R.string.general))
        // The General row may lie below the visible part of the list, so it is scrolled into view
        // before the click.
        compose.onNodeWithText(context.getString(R.string.general)).performScrollTo().performClick()
        // The click only records the intent under Robolectric; the scenario here is what actually
        // starts GeneralActivity.
        general = ActivityScenario.launch(started())
    }

    /**
     * Nodes are matched on text and being selectable, so only the navigation item is clicked, not
     * another node with the same label.
     */
    protected fun tab(label: Int) = compose.onNode(hasText(context.getString(label)) and isSelectable()).performClick()

    private fun started(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns from Robolectric's queue, so it is
        // kept in intent while the predicate reports only whether one appeared.
        idleUntil("an activity to start") { shadowOf(context as Application).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Picks [choice] in the sheet of the General row [row] and saves it. */
    protected fun choose(row: Int, choice: String) {
        compose.onNodeWithText(context.getString(row)).performClick()
        compose.waitForText(choice)
        compose.onNodeWithText(choice).performClick()
        compose.onNodeWithText(context.getString(R.string.save)).performClick()
    }

    /** The MainActivity the app restarts into, in a new task. */
    protected fun restarted(): ActivityScenario<MainActivity> {
        val intent = started()
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // CLEAR_TASK shows that the restart replaces the task instead of stacking a second
        // MainActivity on it.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Both earlier scenarios are closed before the restart intent is launched. The new
        // MainActivity is then awaited on its ETH row, as in setup.
        general.close()
        main.close()
        return ActivityScenario.launch<MainActivity>(intent).also { compose.waitForText("ETH") }
    }
}

class CurrencyTest : GeneralSettingsTest() {
    @Test
    fun j55ACurrencyFromTheServersListIsSavedAndTheFiatValuesFollowIt() {
        // 2 ETH gives a known total for the fiat check at the end.
        LocalChain.fund(getWalletManager().walletAddress, BigInteger.TEN.pow(18).multiply(BigInteger.TWO))
        choose(R.string.currency, "EUR - Euro")
        // The save may finish after the click, so the stored currency is polled before storage is
        // read.
        idleUntil("the euro chosen") { StableConfig.getCurrency().id == "EUR" }
        // The stored value is serialized, so only the quoted id is matched within it.
        assertTrue(MMKV.defaultMMKV().decodeString("APP_CURRENCY_KEY")!!.contains("\"EUR\""))
        general.close()
        tab(R.string.main_navigation_wallet)
        // A pull-down refresh makes the wallet screen reload its values in the chosen currency.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("€3600.00") // 2 ETH at $2000, at the server's 0.9 euro a dollar
    }
}

class LanguageTest : GeneralSettingsTest() {
    @Test
    fun j55ALanguageIsSavedAndTheAppRestartsInIt() {
        choose(R.string.language, "日本語")
        // The locale is read from the restarted activity's resources, which carry the
        // configuration the restart applied.
        restarted().onActivity { assertEquals("ja", it.resources.configuration.locales[0].language) }
        assertEquals("ja", MMKV.defaultMMKV().decodeString("STABLE_WALLET_LANGUAGE"))
        compose.waitForText("Wallet") // no Japanese strings in the app: the default ones
    }
}

class ThemeTest : GeneralSettingsTest() {
    @Test
    fun j55TheDarkThemeIsSavedAndTheAppRestartsInIt() {
        choose(R.string.theme, context.getString(R.string.dark))
        // The restarted window's status bar takes the dark scheme's background, which shows the
        // theme was applied at launch.
        restarted().onActivity { assertEquals(darkColorScheme.background.toArgb(), it.window.statusBarColor) }
        // The theme is stored under the enum constant's name.
        assertEquals(AppThemeState.DARK_THEME.name, MMKV.defaultMMKV().decodeString("APP_THEME_KEY"))
    }
}
