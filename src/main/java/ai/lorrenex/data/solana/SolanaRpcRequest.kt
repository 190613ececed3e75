/*
 * Describes a JSON-RPC request: version, method name, optional params list and id.
 */
package ai.lorrenex.data.solana

class SolanaRpcRequest(
    var jsonrpc: String,
    var method: String,
    var params: List<Any>?,
    var id: Int
)
