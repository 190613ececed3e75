/*
 * Two kinds of blockchain endpoint URL: bundler and RPC.
 */
package ai.lorrenex.data.local

enum class BlockChainUrlType {
    BUNDLER, RPC
}
