/*
 * Marker interface that declares no members for implementers to provide.
 */
package ai.lorrenex.data.local

interface BlockChainUrl {
}
