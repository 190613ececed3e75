package android.wallet.aalibrary.bundler.response

import org.web3j.protocol.core.Response

/**
 * eth_getUserOperationReceipt: the receipt object as the bundler returns it, null while pending.
 */
class GetUserOperationReceipt : Response<Map<String, Any?>>()
