package ai.lorrenex

import stubs.backend.BackendServer
import stubs.bundler.BundlerServer
import stubs.evm.LocalChain
import stubs.solana.SolanaRpcServer

/**
 * The stand-in hosts the tests run against, started once per test JVM class loader; the app's base URLs point at them
 * before the app reads them.
 */
object TestHosts {
    /** Set before the first use of [backend] to serve chains whose RPC URLs reach the local EVM node and [solana]. */
    var withChains = false

    val solana: SolanaRpcServer by lazy { SolanaRpcServer().start() }

    /** The ERC-4337 bundler in front of the local EVM node; handleOps is sent from its last funded account. */
    val bundler: BundlerServer by lazy { BundlerServer(LocalChain.rpcUrl, LocalChain.entryPoint, LocalChain.accounts.last()).start() }

    val backend: BackendServer by lazy {
        val nowhere = "http://127.0.0.1:1/"
        val hosts = if (withChains) mapOf("EVM_RPC" to LocalChain.rpcUrl, "SOLANA_RPC" to solana.url, "EVM_TOKEN" to LocalChain.token,
            "EVM_RPC_BY_NAME" to LocalChain.rpcUrl.replace("127.0.0.1", "localhost"))
        else mapOf("EVM_RPC" to nowhere, "SOLANA_RPC" to nowhere, "EVM_TOKEN" to "0x0000000000000000000000000000000000000001", "EVM_RPC_BY_NAME" to nowhere)
        BackendServer(hosts + ("BUNDLER" to if (withChains) bundler.url else nowhere)
            + ("PAYMASTER" to if (withChains) LocalChain.paymaster else "0x0000000000000000000000000000000000000002"))
            .apply { if (withChains) paymasterKey = LocalChain.paymasterSigner }
            .start()
            .also {
                System.setProperty("lorrenex.api.url", it.url)
                System.setProperty("lorrenex.corporate.url", it.url)
                System.setProperty("lorrenex.market.url", it.url)
            }
    }
}
