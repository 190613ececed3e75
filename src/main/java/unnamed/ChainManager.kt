/*
 * Another name for LorreNexBridge; both names refer to one type.
 */
package unnamed

typealias ChainManager = LorreNexBridge
