/*
 * Immutable record for a token collection, holding its identity, links, floor price, marketplace
 * list, spam flags and owner and token counts.
 */
package ai.lorrenex.data.solana

data class Collection(
    val description: String,
    val externalUrl: String,
    val floorPrice: FloorPrice,
    val id: String,
    val imageUrl: String,
    val isSpam: Boolean,
    val isValidCollectionId: Boolean,
    val marketplaces: List<Marketplace>,
    val name: String,
    val ownerCount: Long,
    val spamStatus: String,
    val tokenCount: Long,
    val totalCount: Long
)
