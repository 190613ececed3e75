/*
 * Shares one EvmManager, built under a lock on first access; both accessors return that same
 * instance.
 */
@file:JvmName("EvmManagerKt")

package ai.lorrenex.blockchain.manager.evm

/**
 * EVM Manager
 */
val EvmManagerInstance: EvmManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EvmManager() }

fun getEvmManager(): EvmManager = EvmManagerInstance

@get:JvmName("evmManager")
val evmManager: EvmManager
    get() = EvmManagerInstance
