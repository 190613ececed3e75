/*
 * Pairs a drawable with a flag; equality compares both fields.
 */
package unnamed

import android.graphics.drawable.Drawable

internal data class DrawableHolder(
    val drawable: Drawable,
    val enabled: Boolean
)
