package ai.lorrenex.data.solana

/**
 * The program id is its only property, for use as an RPC parameter object.
 */
class SolanaProgramId(var programId: String) {
}
