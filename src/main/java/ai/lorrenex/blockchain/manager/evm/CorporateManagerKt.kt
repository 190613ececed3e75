/*
 * Holds one lazily built CorporateManager, created under a lock on first access and returned by
 * every accessor below.
 */
@file:JvmName("CorporateManagerKt")

package ai.lorrenex.blockchain.manager.evm

/**
 * Corporate Manager
 *
 */
val CorporateManagerInstance: CorporateManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CorporateManager() }

fun getCorporateManager(): CorporateManager = CorporateManagerInstance

@get:JvmName("corporateManager")
val corporateManager: CorporateManager
    get() = CorporateManagerInstance
