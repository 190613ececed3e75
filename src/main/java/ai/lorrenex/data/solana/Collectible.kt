/*
 * Immutable record for one collectible token, bundling its metadata, owner, balance, chain data,
 * parent collection, media and last sale price.
 */
package ai.lorrenex.data.solana

/**
 * Equality, hashCode and copy use all fifteen constructor properties; balance and decimals are
 * kept as strings, while tokenCount is a Long.
 */
data class Collectible(
    val attributes: List<Attribute>,
    val balance: String,
    val chain: Chain,
    val chainData: ChainData,
    val collection: Collection,
    val decimals: String,
    val description: String,
    val externalUrl: String,
    val id: String,
    val lastSalePrice: LastSalePrice,
    val media: Media,
    val name: String,
    val owner: String,
    val symbol: String,
    val tokenCount: Long
)
