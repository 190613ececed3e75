/*
 * Immutable request value carrying three non-null strings: an address, a message and a type.
 */
package ai.lorrenex.data.bean

data class DomainResolverReq(
    val address: String,
    val msg: String,
    val type: String
)
