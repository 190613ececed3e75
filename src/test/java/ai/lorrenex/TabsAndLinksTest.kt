/*
 * Drives MainActivity's tabs under Robolectric and checks the intents their rows start, taking
 * each one from the shadow Application's queue of started activities. Before every test the base
 * class stores a wallet and launches MainActivity. A test then uses tab to pick a navigation item
 * and click to tap a row and wait for the next queued intent. Each subclass holds one test; the
 * bubble test also launches WebViewActivity from the captured intent, minimizes it and taps the
 * bubble's view.
 */
package ai.lorrenex

import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.WebViewActivity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.MotionEvent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.FxSystem

/**
 * J33, J34, J43 and J56 from MainActivity's Rewards, Cards and Settings tabs; J58 from a card's page. Each job's test is
 * a class of its own below, so that each runs in a fresh JVM with no activity of another test left behind.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class TabsAndLinksTest {
    /**
     * An empty rule launches nothing, so its node queries see whatever activities the scenarios
     * have started.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var main: ActivityScenario<MainActivity>

    @Before
    fun openMain() {
        storeSeenWallet()
        main = launchMain()
    }


    /**
     * Requiring isSelectable matches only the navigation item, not other nodes that show the same
     * label.
     */
    protected fun tab(label: Int) = compose.onNode(hasText(context.getString(label)) and isSelectable()).performClick()

    /** Clicks the row with [text] and returns the intent the app started; with [retry], clicks again until one starts. */
    protected fun click(text: String, retry: Boolean = false): Intent {
        compose.waitForText(text)
        // The row is scrolled to first because it may lie below the visible part of the
        // w411dp-h891dp screen set in @Config.
        compose.onNodeWithText(text).performScrollTo().performClick()
        var started: Intent? = null
        idleUntil("an intent for $text") {
            // nextStartedActivity removes the intent it returns, so each click consumes one queued
            // intent and the next call sees the one after it.
            started = shadowOf(context as Application).nextStartedActivity
            // With retry, a tap that started nothing is repeated on each check until an intent is
            // queued.
            if (started == null && retry) compose.onNodeWithText(text).performClick()
            started != null
        }
        return started!!
    }
}

class RewardsTabTest : TabsAndLinksTest() {
    @Test
    fun j33RewardsOpensTheMiniAppInTelegramElseItsStorePage() {
        tab(R.string.rewards)
        val telegram = click(context.getString(R.string.rewards_wusd_describe), retry = true) // until the server's URL is in
        assertEquals("https://t.me/lorrenex_test_bot/app", telegram.dataString)
        assertEquals("org.telegram.messenger", telegram.`package`)

        // Without Telegram, only a browser takes the store page
        shadowOf(context as Application).checkActivities(true)
        // checkActivities(true) makes starting an intent that nothing resolves throw, so the
        // Telegram-bound intent now fails. A browser with a default-category https VIEW filter is
        // registered so that the store-page fallback resolves.
        val browser = ComponentName("com.example.browser", "Browser")
        shadowOf(context.packageManager).addActivityIfNotPresent(browser)
        shadowOf(context.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addCategory(Intent.CATEGORY_DEFAULT) })
        // No retry is needed here, since the URL was already loaded by the first pass.
        assertEquals("https://play.google.com/store/apps/details?id=org.telegram.messenger",
            click(context.getString(R.string.rewards_wusd_describe)).dataString)
    }
}

class CardsTabTest : TabsAndLinksTest() {
    @Test
    fun j34ACardOfferOpensInTheWebView() {
        tab(R.string.cards)
        val web = click("Test card")
        // The offer opens inside the app; only the target class and the WEB_URL extra are checked,
        // without launching the activity.
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("http://127.0.0.1/cards/test", web.getStringExtra("WEB_URL"))
    }
}

class ShareInviteTest : TabsAndLinksTest() {
    @Test
    fun j43ShareSendsTheServersInviteText() {
        tab(R.string.main_navigation_settings)
        val chooser = click(context.getString(R.string.share_the_lorrenex_app))
        // Share wraps the SEND intent in a chooser, so the text is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the prefix is compared, because the invite code after it comes from the server.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Join me on LorreNex with my invite code "))
    }
}

class ExternalLinksTest : TabsAndLinksTest() {
    @Test
    fun j56TheExternalLinksFireTheirIntents() {
        tab(R.string.main_navigation_settings)
        // map keeps the labels' order, so the expected list pairs with them by position.
        val links = listOf(R.string.follow_us_on_x, R.string.join_our_discord_server, R.string.rate_the_lorrenex_app,
            R.string.send_feedback_to_us, R.string.terms_of_service_privacy_policy).map { click(context.getString(it)).dataString }
        assertEquals(listOf("twitter://user?screen_name=example_account", "https://discord.com/invite/example",
            "https://play.google.com/store/apps/details?id=ai.lorrenex", "mailto:feedback@app.example",
            "https://wallet-docs.example/privacy-policy-terms-of-service"), links)
    }
}

class FloatingBubbleTest : TabsAndLinksTest() {
    @Test
    fun j58AMinimizedPageReopensFromTheFloatingBubble() {
        tab(R.string.cards)
        // Robolectric only queues started intents, so the captured one is launched by hand.
        ActivityScenario.launch<WebViewActivity>(click("Test card"))
        // onAll… returns an empty list instead of failing while WebViewActivity is still
        // composing.
        idleUntil("the minimize button") { compose.onAllNodesWithContentDescription("minimize").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("minimize").performClick()
        val bubble = FxSystem.getControl("FLOATING_WINDOW_WEB")
        assertTrue(bubble.isShowRequested)
        val view = bubble.component.getContainerView()!!
        // A DOWN and an UP at the same time and point, sent straight to the bubble's container
        // view, make a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, 10f, 0))
        }
        val restored = shadowOf(context as Application).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, restored.component?.className)
        assertEquals("", restored.getStringExtra("WEB_URL")) // the page comes from the minimized state
        // The show request is checked again only after the restored page has launched.
        ActivityScenario.launch<WebViewActivity>(restored)
        assertFalse(bubble.isShowRequested)
    }
}
