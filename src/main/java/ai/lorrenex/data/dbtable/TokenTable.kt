/*
 * Describes one token held by one wallet on one chain, stored as a Room row and passed between
 * Android components as a Parcelable. The Room key combines wallet, chain flag, symbol and
 * contract address. The parcel write order and the read order in Creator must match field for
 * field. Tokens added by hand come from createCustomToken with fixed defaults. initRequestParam
 * rewrites the wallet and chain key fields in place. Equality and hashing use only symbol and
 * address.
 */
package ai.lorrenex.data.dbtable

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.room.Entity

/**
 * The key includes belongAddress and chain_flag, but equals ignores them, so rows for the same
 * token on different wallets or chains compare equal in Kotlin collections.
 */
@Entity(tableName = "TOKEN_TABLE", primaryKeys = ["belongAddress", "chain_flag", "symbol", "address"])
data class TokenTable(
    val address: String,
    val alias: String,
    val decimals: Int,
    val fixed: Int,
    val gas_limit: Int,
    val id: Int,
    val img: String,
    val name: String,
    val point: Int,
    val price: String,
    val sub_type: Int,
    val symbol: String,
    val type: Int,
    val weight: Int,
    val extra: String,
    val swap_url: String?,
    var belongAddress: String,
    var sort: Int,
    var balance: String = "0",
    var last_price: String?,
    var money: String?,
    var chain_flag: String,
    var percent_change: String?,
    var exchange: String
) : Parcelable {
    // chain_flag has the form "<chainType>_<chainId>"
    val chainId: String
        get() {
            // For a flag such as "evm_56" this returns "56". Any text after a second underscore is
            // dropped. A flag with no underscore throws IndexOutOfBoundsException.
            return this.chain_flag.split("_")[1]
        }
    val chainType: String
        get() {
            // With "evm_56" this gives "evm". A flag with no underscore returns the whole string.
            return this.chain_flag.split("_")[0]
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable fields (swap_url, last_price, money, percent_change) may be written as null.
     * Adding, removing or reordering a write needs the same change in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(alias)
        dest.writeInt(decimals)
        dest.writeInt(fixed)
        dest.writeInt(gas_limit)
        dest.writeInt(id)
        dest.writeString(img)
        dest.writeString(name)
        dest.writeInt(point)
        dest.writeString(price)
        dest.writeInt(sub_type)
        dest.writeString(symbol)
        dest.writeInt(type)
        dest.writeInt(weight)
        dest.writeString(extra)
        dest.writeString(swap_url)
        dest.writeString(belongAddress)
        dest.writeInt(sort)
        dest.writeString(balance)
        dest.writeString(last_price)
        dest.writeString(money)
        dest.writeString(chain_flag)
        dest.writeString(percent_change)
        dest.writeString(exchange)
    }

    class Creator : Parcelable.Creator<TokenTable> {
        override fun createFromParcel(parcel: Parcel): TokenTable {
            // Reads run in the same order as writeToParcel. The `!!` reads throw
            // NullPointerException if a non-null field arrives as null.
            return TokenTable(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TokenTable?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenTable> = Creator()

        /**
         * 创建一个自定义的 TokenTable 对象
         * 
         * @param contractAddress 合约地址
         * @param symbol 代币符号
         * @param decimal 小数位数
         * @param name 代币名称
         * @param walletAddress 钱包地址
         * @param chainFlag 链标识
         * @return 创建的 TokenTable 对象
         */
        fun createCustomToken(
            contractAddress: String,
            symbol: String,
            decimal: Int,
            name: String,
            walletAddress: String,
            chainFlag: String
        ): TokenTable {
            // The symbol fills both alias and symbol. The money-like strings start at "0.00".
            return TokenTable(
                contractAddress,    //address
                symbol,             //alias
                decimal,            //decimals
                0,                  //fixed
                10000,              //gas_limit
                -1,                  //id
                "",                 //img
                name,               //name
                4,                  //point
                "0.00",             //price
                7,                  //sub_type
                symbol,             //symbol
                0,                  //type
                0,                  //weight
                "",                 //extra
                "",                 //swap_url
                walletAddress,      //belongAddress
                99999,              //sort
                "0.00",             //balance
                "0.00",             //last_price
                "0.00",             //money
                chainFlag,          //chain_flag
                "",                 //percent_change
                ""                  //exchange
            )
        }
    }

    /**
     * belongAddress and chain_flag are part of the primary key, so saving the object after this
     * call targets a different row than the one it was loaded from.
     */
    fun initRequestParam(belongAddress: String, chain_flag: String) {
        this.belongAddress = belongAddress
        this.chain_flag = chain_flag
        this.exchange = ""
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TokenTable) {
            return false
        }
        // Two tokens match when both symbol and address are equal; TextUtils.equals also treats
        // two nulls as equal.
        if (TextUtils.equals(other.symbol, this.symbol) && TextUtils.equals(other.address, this.address)) {
            return true
        }
        // If symbol or address differ, this falls back to identity comparison from Any.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // This stays consistent with equals, because equal symbol and address always give the same
        // hash. The multiply-and-add wraps silently on Int overflow.
        return symbol.hashCode() * 17 + address.hashCode()
    }
}
