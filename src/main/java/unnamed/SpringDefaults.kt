/*
 * Holds a shared Float SpringSpec and a 4 dp spacing value.
 */
package unnamed

import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.unit.dp

object SpringDefaults {
  @JvmField
  val DefaultSpring = SpringSpec<Float>(1f, 50f, 0.001f)

  val Spacing = 4.dp
}
