/*
 * Holds an account's creation code (hex without 0x), its factory address and the chain id.
 */
package android.wallet.aalibrary

import org.web3j.abi.datatypes.Address

data class AAContractInfo(val bytedata:String,val factory:Address, val chainId:String)
