/*
 * Gives web3j a concrete response type whose result is typed only as Any.
 */
package ai.lorrenex.data.blockchain

import org.web3j.protocol.core.Response

class RpcObjectResponse : Response<Any>()
