package ai.lorrenex.data.dbtable

import ai.lorrenex.data.local.BlockChainUrl
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.parcelize.Parcelize

@StabilityInferred(parameters = 0)
@Parcelize
data class Bundler (
    override val url: String,
    override val name: String,
    override val type: String,
    override val extra: String,
): Parcelable, BlockChainUrl
