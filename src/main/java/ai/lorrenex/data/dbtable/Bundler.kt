/*
 * Immutable record of a URL with its name, type and extra text; @Parcelize generates its Parcel
 * code, and it also implements BlockChainUrl.
 */
package ai.lorrenex.data.dbtable

import ai.lorrenex.data.local.BlockChainUrl
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.parcelize.Parcelize

@StabilityInferred(parameters = 0)
@Parcelize
data class Bundler (
    val url: String,
    val name: String,
    val type: String,
    val extra: String,
): Parcelable, BlockChainUrl
