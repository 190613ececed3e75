package unnamed

import ai.lorrenex.base.OneDensity
import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * The app's density: the screen's own density with a font scale of 1, so text keeps its designed
 * size whatever the system font size is.
 */
object DensityFactory {
    fun create(): OneDensity = OneDensity(Resources.getSystem().displayMetrics.density, 1f)
}

fun appDensity(): OneDensity = DensityFactory.create()

object DisplayUtils {
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()
}
