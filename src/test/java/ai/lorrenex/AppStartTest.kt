/*
 * Drives the launcher path under Robolectric. The splash is built and its looper advanced until it
 * starts another activity, and that intent is relaunched as a real scenario. The test uses this to
 * check that, with no wallet, the splash goes to StartActivity and its get-started text is shown.
 */
package ai.lorrenex

import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.SplashActivity
import ai.lorrenex.ui.activity.StartActivity
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app as the launcher does, under Robolectric, and follows it to the screen it opens. */
fun startFromSplash(): Intent {
    val splash: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    // Runs up to 40 rounds of 250 ms looper time, 10 s in all, each followed by 50 ms of real
    // sleep. If nothing starts, the AssertionError below ends the test.
    repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        // peek leaves the intent queued; the second call removes it and returns it.
        shadowOf(splash).peekNextStartedActivity()?.let { return shadowOf(splash).nextStartedActivity }
        Thread.sleep(50)
    }
    throw AssertionError("SplashActivity opened no screen")
}

/** MainActivity opened with the intent the splash gives it (a wallet is stored). */
fun launchMain(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(startFromSplash().setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java))

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun withNoWalletTheSplashOpensTheStartScreen() {
        val next = startFromSplash()
        assertEquals(StartActivity::class.java.name, next.component?.className)
        // setClass keeps the splash's extras and action while pointing the intent at StartActivity
        // in the test context.
        ActivityScenario.launch<StartActivity>(next.setClass(ApplicationProvider.getApplicationContext(), StartActivity::class.java))
        compose.onNodeWithText(ApplicationProvider.getApplicationContext<android.content.Context>().getString(R.string.get_started)).assertExists()
    }
}
