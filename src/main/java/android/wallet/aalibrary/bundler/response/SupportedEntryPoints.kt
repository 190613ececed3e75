/*
 * Typed JSON-RPC response whose string-list result getEntryPoints returns unchanged.
 */
package android.wallet.aalibrary.bundler.response

import org.web3j.protocol.core.Response

class SupportedEntryPoints : Response<List<String>>() {
    fun getEntryPoints():List<String> {
        return result
    }
}
