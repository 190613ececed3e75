package ai.lorrenex

import stubs.backend.BackendServer

/**
 * The stand-in hosts the tests run against, started once per test JVM class loader; the app's base URLs point at them
 * before the app reads them.
 */
object TestHosts {
    val backend: BackendServer by lazy {
        BackendServer(mapOf("EVM_RPC" to "http://127.0.0.1:1/", "SOLANA_RPC" to "http://127.0.0.1:1/", "BUNDLER" to "http://127.0.0.1:1/"))
            .start()
            .also {
                System.setProperty("lorrenex.api.url", it.url)
                System.setProperty("lorrenex.corporate.url", it.url)
            }
    }
}
