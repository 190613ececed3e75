package ai.lorrenex.data.solana

/**
 * The image part of a collectible's media.
 */
class Image
