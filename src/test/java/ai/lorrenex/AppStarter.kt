package ai.lorrenex

import android.graphics.Bitmap
import android.os.Looper
import androidx.core.view.drawToBitmap
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the backend, EVM node and Solana stand-ins, launches App and the launcher activity under Robolectric,
 * follows the app to the screen it opens and saves a screenshot of it to -Dlorrenex.screenshot (default target/start.png).
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStarter {
    @Test
    fun start() {
        TestHosts.withChains = true
        println("backend stand-in at ${TestHosts.backend.url}; EVM node at ${stubs.evm.LocalChain.rpcUrl}; Solana stand-in at ${TestHosts.solana.url}")
        val next = startFromSplash()
        val activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val out = File(System.getProperty("lorrenex.screenshot") ?: "target/start.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("started ${activity.javaClass.simpleName}; screenshot saved to ${out.absolutePath}")
    }
}
