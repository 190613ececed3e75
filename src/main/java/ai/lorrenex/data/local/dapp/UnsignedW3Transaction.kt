package ai.lorrenex.data.local.dapp

/**
 * A dApp's eth_sendTransaction / eth_signTransaction request as the web page sends it: value and
 * data are hex, and either may be absent.
 */
data class UnsignedW3Transaction(
    val from: String = "",
    val to: String = "",
    val value: String? = null,
    val data: String? = null,
)
