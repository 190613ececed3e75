/*
 * Models a JSON-RPC reply listing program accounts, each pairing a pubkey with account data, an
 * executable flag, lamports and an owner.
 */
package ai.lorrenex.data.solana

class SolanaProgramAccountInfoByBase64 {
    var jsonrpc: String? = null
    var id = 0
    var result: MutableList<ResultBean>? = null

    class ResultBean {
        var account: AccountBean? = null

        var pubkey: String? = null

        class AccountBean {
            /**
             * Raw data strings, which this class leaves undecoded.
             */
            var data: MutableList<String>? = null

            var isExecutable = false

            var lamports = 0L

            var owner: String? = null
        }
    }
}
