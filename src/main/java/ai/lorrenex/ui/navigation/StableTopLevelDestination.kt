package ai.lorrenex.ui.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import unnamed.StableDestination

/**
 * A tab of the main bottom bar: its route in the main NavHost, its icon and its label.
 */
data class StableTopLevelDestination(
    override val route: String,
    @DrawableRes val iconResId: Int,
    @StringRes val textResId: Int,
) : StableDestination
