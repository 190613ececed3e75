/*
 * Holds points and invite data as strings, plus a list of chain ids; it is Parcelable so it can
 * pass between Android components, and only totalPoints can change after construction.
 */
package ai.lorrenex.data.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PointsRes(
    val bindPoints: String,
    val inviteCode: String,
    val invitePoints: String,
    val inviteText: String,
    val feePoints: String,
    val bindInviteCode: String,
    val payChainIds: List<String>,
    var totalPoints:String
): Parcelable
