/*
 * Pairs a signer with that signer's sign data string.
 */
package ai.lorrenex.data.local

data class CorporateSignData(val signer: String, val signData: String)
