package ai.lorrenex.data.solana

/**
 * The error object of a JSON-RPC response.
 */
data class ErrorInfo(val message: String?)
