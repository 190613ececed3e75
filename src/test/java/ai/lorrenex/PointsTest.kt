/*
 * Walks a stored wallet from MainActivity's Settings tab to the points screen and checks its
 * invite features against the test backend. The points row is found by its 0 PTS label, and the
 * intent it starts is relaunched as PointsActivity. Copy must put the invite text on the
 * clipboard. An unknown code must be refused with nothing recorded, and a code the backend issues
 * for another key must bind and credit points to this wallet's key.
 */
package ai.lorrenex

import ai.lorrenex.config.StableConfig
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.PointsActivity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J42: Settings "Points" → PointsActivity: the invite text copied, an unknown code refused, a friend's code bound. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PointsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()


    @Test
    fun j42PointsCopyTheInviteTextAndBindOnlyAKnownCode() {
        storeSeenWallet()
        launchMain()
        // The navigation item is matched as a selectable node, apart from any other node with the
        // Settings text.
        compose.onNode(hasText(context.getString(R.string.main_navigation_settings)) and isSelectable()).performClick()
        compose.waitForText("0 PTS")
        // The row may be off screen, so it is scrolled to before the click.
        compose.onNodeWithText("0 PTS").performScrollTo().performClick()
        // The click only records the intent; it is checked and then launched by hand.
        val points = shadowOf(context as Application).nextStartedActivity
        assertEquals(PointsActivity::class.java.name, points.component?.className)
        ActivityScenario.launch<PointsActivity>(points)
        compose.waitForText(context.getString(R.string.your_invite_code))
        compose.onNodeWithText(context.getString(R.string.copy)).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the fixed start of the text is checked; the invite code follows it.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith("Join me on LorreNex with my invite code "))

        // The backend keys points by the wallet's compressed key without prefix; both asserts
        // below index the map with it.
        val key = StableConfig.keystore.compressWalletKeyNoPrefix
        val code = compose.onNode(hasSetTextAction())
        code.performTextInput("NOSUCH")
        compose.onNodeWithText(context.getString(R.string.confirm)).performClick()
        compose.waitForText("invalid invite code") // the server's refusal
        // After the refusal there is no entry for the key at all, not even zero.
        assertNull(TestHosts.backend.points[key])
        // Cleared first, so the second code doesn't join the first in the field.
        code.performTextClearance()
        code.performTextInput(TestHosts.backend.inviteCodeOf("0x" + "f1".repeat(32))) // a friend's
        compose.onNodeWithText(context.getString(R.string.confirm)).performClick()
        compose.waitForText(context.getString(R.string.bind_invite_code_successfully))
        assertEquals(3L, TestHosts.backend.points[key]) // the rules' bindPoints
    }
}
