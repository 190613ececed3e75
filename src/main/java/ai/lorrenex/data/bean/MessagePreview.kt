package ai.lorrenex.data.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/*
    "amount": "100",
    "from": <address>,
    "id": 1,
    "status": "W4SIGN",
    "to": <address>,
    "token_symbol": "vFIAT",
    "token_decimals" : "6",
    "token_contract" : <contract address>
    "type": "TRANSFER"
    "employee": <employee id>
 */
@Parcelize
data class MessagePreview(
    val amount: String,
    val from: String,
    val id: Int,
    val status: String,
    val to: String,
    val token_symbol: String,
    val token_decimals: String,
    val token_contract: String,
    val employee: String?="",
    val type : String
) : Parcelable {
}
