/*
 * Lists supported chains, each with a node RPC URL, bundler URL and chain ID.
 */
package android.wallet.aalibrary.network

enum class Network(val url: String, val bundlerUrl: String, val chainId: Int) {
    Mumbai("https://rpc-mumbai.maticvigil.com", "https://polygon-mumbai.blockpi.network/v1/rpc/YOUR_BLOCKPI_API_KEY", 80001);
}
