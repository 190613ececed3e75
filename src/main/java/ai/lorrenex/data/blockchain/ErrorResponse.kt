/*
 * Wraps a single error message string as a data class value.
 */
package ai.lorrenex.data.blockchain

data class ErrorResponse(
    val error: String
)
