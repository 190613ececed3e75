/*
 * Three drawable resource IDs for a chain: logo, light icon and grey icon.
 */
package ai.lorrenex.data.local

import androidx.annotation.DrawableRes

data class DefaultIcon(@DrawableRes val chainLogo:Int, @DrawableRes val lightIcon:Int, @DrawableRes val greyIcon:Int)
