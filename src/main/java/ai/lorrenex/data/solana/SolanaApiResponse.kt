/*
 * Wraps a JSON-RPC reply (version, id, result, optional error) as a BaseResponse, and treats it as
 * successful only when no error is present.
 */
package ai.lorrenex.data.solana

import ai.selbenex.network.BaseResponse

data class SolanaApiResponse<T>(
    val jsonrpc: String,
    val id: Int,
    val result: T,
    val error: ErrorInfo?
) : BaseResponse<T>() {

    /**
     * The JSON-RPC id, not a status code, serves as the response code.
     */
    override fun getResponseCode(): Int {
        return this.id;
    }

    override fun getResponseData(): T {
        return this.result;
    }

    override fun getResponseMsg(): String? {
        return if (error != null) {
            error.message;
        } else {
            null;
        }
    }

    override fun isSuccess(): Boolean {
        return this.error == null;
    }
}
