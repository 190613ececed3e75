/*
 * Exposes the WalletManager and AppDatabase singletons, each created once on first access under a
 * synchronized lazy. The function and property accessors below all return these same instances.
 */
@file:JvmName("WalletManagerKt")

package ai.lorrenex.config

import ai.lorrenex.repository.database.AppDatabase

import kotlin.LazyThreadSafetyMode

val WalletManagerInstance: WalletManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    WalletManager.getInstance()
}

val appDatabaseInstance: AppDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    AppDatabase.getInstance()
}

fun getAppDatabase() = appDatabaseInstance

fun getWalletManager() = WalletManagerInstance

@get:JvmName("walletManager")
val walletManager: WalletManager
    get() = WalletManagerInstance
