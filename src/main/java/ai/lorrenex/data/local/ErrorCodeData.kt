/*
 * Wraps a single error code string.
 */
package ai.lorrenex.data.local

data class ErrorCodeData(val code: String)
