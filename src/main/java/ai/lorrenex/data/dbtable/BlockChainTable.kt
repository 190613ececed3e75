/*
 * Holds one blockchain network's settings as a Room row keyed by chain_id and chain_type, and as a
 * Parcelable. Derived getters pick a default RPC URL, fee token and bundler on first read and
 * write that choice back into the nullable selection fields, so later reads return the same value.
 * Equality and hashing depend only on the two key fields, and replaceAll merges a freshly fetched
 * copy into an existing row.
 */
package ai.lorrenex.data.dbtable

import ai.lorrenex.repository.database.converter.ListStringConverter
import android.os.Parcelable
import android.text.TextUtils
import androidx.room.Entity
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "block_chain_table", primaryKeys = ["chain_id", "chain_type"])
@TypeConverters(
    IconsDTOConverter::class,
    RpcConverter::class,
    FixedTokenConverter::class,
    FeeTokenConverter::class,
    ListStringConverter::class,
    BundlerListConverter::class,
    BundlerConverter::class
)
data class BlockChainTable(
    var approval_url: String,
    var chain: String,
    var chain_id: String,
    var chain_no: Int,
    var chain_type: String,
    var defi_source: String,
    var demo_address: String,
    var enable: Int,
    var explorer_url: String,
    var extra: String,
    var fee_tokens: MutableList<FixedTokenDTO>?,
    var fixed_tokens: MutableList<FixedTokenDTO>?,
    var icons: IconsDTO,
    var keywords: MutableList<String>,
    var logo: String,
    var name: String,
    var rpc_list: MutableList<Rpc>,
    var bundler_list: List<Bundler>,
    var rpc_url: String,
    var selectedRpc: String?,
    var updated_at: String,
    var weight: Int,
    var feeToken: FixedTokenDTO?,
    var selectedBundler: Bundler?
) : Parcelable {

    /**
     * Joins type and id, for example chain_type "evm" and chain_id "1" give "evm_1"; equals
     * compares this value.
     */
    @IgnoredOnParcel
    val chainFlag get() = "${chain_type}_${chain_id}"

    @IgnoredOnParcel
    val rpcUrl: String
        get() {
            // A blank selection is filled from the first rpc_list entry, so rpc_list must not be
            // empty here; rpc_url is returned only if selectedRpc is still null afterwards.
            if (selectedRpc.isNullOrBlank()) {
                selectedRpc = rpc_list[0].url
            }
            return selectedRpc ?: this.rpc_url
        }

    @IgnoredOnParcel
    val theFeeToken: FixedTokenDTO?
        get() {
            // A fee token with fixed == 1 wins, otherwise the first listed one; the result is
            // cached in feeToken, so later changes to fee_tokens are ignored until feeToken is
            // cleared.
            return if (feeToken == null && !fee_tokens.isNullOrEmpty()) {
                feeToken = fee_tokens?.let { it ->
                    for (dto in it) {
                        if (dto.fixed == 1) {
                            return@let dto
                        }
                    }
                    it[0]
                }
                feeToken
            } else {
                feeToken
            }
        }

    @IgnoredOnParcel
    val theSelectedBundler: Bundler
        get() {
            return if (selectedBundler == null) {
                // With no bundlers, one is built from rpcUrl with three empty strings, so this
                // read can also set selectedRpc.
                selectedBundler = if (bundler_list.isNullOrEmpty()) {
                    Bundler(this.rpcUrl, "", "", "")
                } else {
                    bundler_list[0]
                }
                return selectedBundler!!
            } else {
                selectedBundler!!
            }
        }

    override fun equals(other: Any?): Boolean {
        if (other !is BlockChainTable) return false
        // Rows with the same type and id are equal whatever their other fields hold.
        return if (TextUtils.equals(other.chainFlag, chainFlag)) {
            true
        } else {
            super.equals(other)
        }
    }

    /**
     * Uses the same two key fields as equals, so equal rows hash alike.
     */
    override fun hashCode(): Int = chain_id.hashCode() * 17 + chain_type.hashCode()

    fun isSupportEip1559(): Boolean {
        val gson = Gson()
        return try {
            // Support holds only when extra's transactionType string is "0x02"; a missing key, a
            // null or malformed extra, or a non-string value ends in false.
            val jsonObject = gson.fromJson(extra, JsonObject::class.java)
            if (jsonObject.has("transactionType")) {
                val transactionType: String = if (jsonObject.has("transactionType")) {
                    jsonObject.get("transactionType").asString ?: ""
                } else {
                    ""
                }
                "0x02" == transactionType
            } else {
                false
            }
        } catch (ex: Throwable) {
            false
        }
    }

    /**
     * Returns true when this row was overwritten and needs saving, and false when the incoming
     * copy brings nothing new.
     */
    fun replaceAll(blockchain: BlockChainTable): Boolean {
        // Nothing to update unless the source changed or it brings more bundlers or fee tokens
        if (TextUtils.equals(updated_at, blockchain.updated_at) && TextUtils.equals(
                approval_url,
                blockchain.approval_url
            ) && TextUtils.equals(defi_source, blockchain.defi_source)
            && !(blockchain.bundler_list != null && bundler_list != null && bundler_list.size < blockchain.bundler_list.size)
            && (blockchain.fee_tokens == null || fee_tokens == null || fee_tokens!!.size >= blockchain.fee_tokens!!.size)
        ) {
            return false
        }
        this.chain = blockchain.chain
        this.explorer_url = blockchain.explorer_url
        this.icons = blockchain.icons
        this.weight = blockchain.weight
        this.logo = blockchain.logo
        this.name = blockchain.name
        this.extra = blockchain.extra
        this.fixed_tokens = blockchain.fixed_tokens
        this.demo_address = blockchain.demo_address
        this.defi_source = blockchain.defi_source
        this.updated_at = blockchain.updated_at
        this.approval_url = blockchain.approval_url
        if (bundler_list != null) {
            // Keep bundlers without a type, added by the user
            val userBundlerList: MutableList<Bundler> = ArrayList<Bundler>()
            for (c in bundler_list) {
                if (c.type.isBlank()) {
                    userBundlerList.add(c)
                }
            }
            // The incoming bundlers come first, followed by the user's blank-type ones.
            this.bundler_list = (blockchain.bundler_list ?: emptyList()) + userBundlerList
        }
        this.fee_tokens = blockchain.fee_tokens
        // The union keeps the existing order, appends only new RPC entries and drops duplicates by
        // Rpc equality.
        this.rpc_list =
            rpc_list.union(blockchain.rpc_list)
                .toMutableList()
        // A fee token already chosen is kept; only an empty choice takes the first incoming token.
        if (null == feeToken && !blockchain.fee_tokens.isNullOrEmpty()) {
            feeToken = blockchain.fee_tokens?.let { it[0] }
        }
        if (rpc_url.isBlank()) {
            rpc_url = blockchain.rpc_url
        }

        // After merging, a blank selection defaults to the first RPC, which again needs a
        // non-empty list.
        if (selectedRpc.isNullOrBlank()) {
            selectedRpc = rpc_list[0].url
        }
        return true
    }
}
