/*
 * Shares one SolanaManager, created under a lock on first access and returned by both accessors
 * below.
 */
@file:JvmName("SolanaManagerKt")

package ai.lorrenex.blockchain.manager.solana

/**
 * Solana Manager
 */
val SolanaManagerInstance: SolanaManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SolanaManager() }

fun getSolanaManager(): SolanaManager = SolanaManagerInstance

@get:JvmName("solanaManager")
val solanaManager: SolanaManager
    get() = SolanaManagerInstance
