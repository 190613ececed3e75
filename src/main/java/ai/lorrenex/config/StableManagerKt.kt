@file:JvmName("StableManagerKt")

package ai.lorrenex.config

import ai.lorrenex.repository.network.StableNetworkApi

import kotlin.LazyThreadSafetyMode

import unnamed.CorporateApi
import unnamed.StableApiService

/**
 * SYNCHRONIZED lazy: getInstance runs at most once, on first access, even across threads.
 */
val StableManagerInstance: StableManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    StableManager.INSTANCE
}

val stableApiInstance: StableApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    StableNetworkApi.instance.getApi(StableApiService::class.java, StableApiService.getBaseUrl())
}

/**
 * Same service interface as stableApiInstance, but pointed at the market base URL: the system property
 * lorrenex.market.url when set, else the fixed one.
 */
val stableMarketApiInstance: StableApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    StableNetworkApi.instance.getApi(StableApiService::class.java, System.getProperty("lorrenex.market.url", "https://market.wallet.example/"))
}

val corporateApiInstance: CorporateApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    StableNetworkApi.instance.getApi(CorporateApi::class.java, CorporateApi.getBaseUrl())
}

fun getCorporateApi () = corporateApiInstance

fun getStableApi () = stableApiInstance

fun getStableMarketApi () = stableMarketApiInstance

fun getStableManager(): StableManager = StableManagerInstance

/**
 * Property form of getStableManager(); its JVM getter is renamed so the two do not clash.
 */
val stableManager: StableManager
    @JvmName("stableManagerValue") get() = StableManagerInstance
