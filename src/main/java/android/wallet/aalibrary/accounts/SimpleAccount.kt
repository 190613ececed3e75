/*
 * Builds ERC-4337 user operations for a smart-contract account by ABI-encoding the account's
 * execute, executeBatch or corporate execute call with web3j. Most builders pair that call data
 * with initCode and the getNonce value, both read from the node at the pending block. initCode
 * holds factory deployment data until the account has code and is "0x" after that. The nonce,
 * owners and sequenceNumber getters and the deployment check each send a blocking RPC request, and
 * RPC errors surface as AAAcountCodeException or AAAcountNonceException. Token transfers paid
 * through a paymaster put ERC-20 approve calls on the fee token into the same batch.
 */
package android.wallet.aalibrary.accounts

import android.text.TextUtils
import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.exception.AAAcountCodeException
import android.wallet.aalibrary.exception.AAAcountNonceException
import java.math.BigDecimal
import java.math.BigInteger
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.FunctionReturnDecoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.DynamicArray
import org.web3j.abi.datatypes.DynamicBytes
import org.web3j.abi.datatypes.DynamicStruct
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.protocol.Web3j
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.protocol.core.methods.response.EthCall
import org.web3j.protocol.core.methods.response.EthGetCode
import org.web3j.utils.Numeric

/**
 * Wraps one account at address; owner is the sender of every read-only eth_call and is passed to
 * the factory call when the account is deployed, and all three properties are read again on each
 * call.
 */
class SimpleAccount(web3j: Web3j,owner:String, address:String){

    var web3j = web3j
    var owner = Address(owner)
    var address = Address(address)

    /**
     * Execute a batch of calls
     */
    private fun executeBatch(dest:List<Address>,value:List<BigInteger>,
                             data: List<ByteArray> = emptyList(),version:String,chainId:String) : UserOperation {
        // The three arrays are index-aligned: call i goes to dest[i] with value[i] wei and
        // data[i], and executeBatch is encoded with them in dest, value, data order.
        val destTypeRef =  object : TypeReference<DynamicArray<Address>>(){}
        val dataTypeRef =  object : TypeReference<DynamicArray<DynamicBytes>>(){}
        val valueTypeRef =  object : TypeReference<DynamicArray<Uint256>>(){}


        val dataArray = mutableListOf<DynamicBytes>()
        data.forEach {
            dataArray.add(DynamicBytes(it))
        }

        val dataValue = mutableListOf<Uint256>()
        value.forEach {
            dataValue.add(Uint256(it))
        }

        val dataDec = FunctionEncoder.encode(
            Function("executeBatch",
                listOf(
                    DynamicArray(Address::class.java,dest),
                    DynamicArray(Uint256::class.java,dataValue),
                    DynamicArray(DynamicBytes::class.java,dataArray)),
                listOf(destTypeRef,valueTypeRef,dataTypeRef)
            ))
        // initCode and nonce are both read over RPC here, so an unreachable node throws before any
        // operation is built.
        val initCode = initCode(version,chainId)
        val nonce = this.nonce
        return UserOperation(address.toString(),nonce, initCode ,dataDec)
    }

    /**
     * init corporate code
     */
    private fun initCorporateCode(version:String,chainId:String,owners:List<Address>,threshold: BigInteger
    ): String {
        // In the ERC-4337 v0.6 initCode layout the factory address is followed by the factory call
        // data, so the createAccount hex is appended with its 0x removed; getAAContractInfo throws
        // IllegalStateException when the version has no known factory, and it is only reached
        // while the account has no code.
        return if (isInitialized()) "0x" else AAConstantData.getAAContractInfo(version,chainId).factory.toString() +  Numeric.cleanHexPrefix(SimpleAccountFactory.createAccount(owners,threshold))
    }



    /**
     * Check whether the current account has been initialized
     * @return
     */
    private fun isInitialized(): Boolean {
        // Reading at the pending block means an account deployed by a still-pending transaction
        // already counts as initialized.
        val getCode = web3j.ethGetCode(address.toString(), DefaultBlockParameterName.PENDING).send() as EthGetCode
        if(getCode.hasError()){
            throw AAAcountCodeException(getCode.error.message)
        }
        // Empty or "0x" code means no contract exists at the address yet.
        return getCode.code.isNotEmpty() && getCode.code != "0x"
    }

    /**
     *  Build the user operation executing a call from the corporate contract
     *  @return
     */
    fun corporateExecute(data:String,dest:String,value:BigInteger,
                               signBytes:ByteArray,nonce:String,version: String,ownerList:List<String>,threshold: BigInteger,chainId: String
    ): UserOperation {

        // Encodes execute((address,uint256,bytes)[],bytes) with a single call entry and signBytes
        // as the second argument; the nonce is used as passed in, not read from getNonce.
        val destRef = object : TypeReference<DynamicArray<DynamicStruct>>() {}
        val signRef = object : TypeReference<DynamicBytes>() {}

        val dynamicStruct = DynamicStruct(Address(dest), Uint256(value), DynamicBytes(Numeric.hexStringToByteArray(data)))
        val destinationxx = DynamicArray(DynamicStruct::class.java,dynamicStruct)

        val function = Function("execute", listOf<Type<*>>(destinationxx,DynamicBytes(signBytes)), listOf(destRef,signRef))
        val dataDec = FunctionEncoder.encode(function)

        // owners are passed to the factory in ascending numeric order
        val owners2BigInt = ownerList.map { Numeric.toBigInt(it) }.sorted()
        // For example "0x…0b" and "0x…0a" come out as 0x…0a then 0x…0b; comparing as BigInteger
        // ignores hex letter case, so checksummed and lowercase addresses sort alike.
        val ownersAddress = mutableListOf<Address>()
        owners2BigInt.forEach { ownerBigInt ->
            ownersAddress.add(Address(ownerBigInt))
        }
        // The deployment check inside initCorporateCode is the only RPC request this builder
        // makes.
        val initCode = initCorporateCode(version,chainId,ownersAddress,threshold)
        return UserOperation(address.toString(),nonce, initCode ,dataDec)

    }


    /**
     * Batches two calls: an ERC-20 approve(paymasterAddress, approveVault) on feeTokenAddress with
     * no value, then callData sent to `to` with vault wei, with the approve running first.
     */
    fun dappFreeInit(to:String,vault:BigInteger,version: String,
                     feeTokenAddress:String, paymasterAddress:String,approveVault:BigInteger,
                     callData:String,chainId: String
    ): UserOperation {
        val dataDec = FunctionEncoder.encode(
            Function("approve",
                listOf(Address(paymasterAddress), Uint256(approveVault)),
                listOf()
            ))

        return executeBatch (
            listOf( Address(feeTokenAddress) , Address(to)),
            listOf( BigInteger.ZERO ,       vault),
            listOf( Numeric.hexStringToByteArray(dataDec) , Numeric.hexStringToByteArray(callData)),version,chainId
        )
    }


    /**
     * dapp交互
     */
    fun dappInit(dest:String,value:String,version: String,
                 callData:String,chainId: String
    ): UserOperation {
        // BigDecimal accepts decimal or exponent text and toBigInteger drops any fraction, so
        // "1.9" gives 1 and "1e18" gives 10^18; non-numeric text throws NumberFormatException.
        return execute(Address(dest),BigDecimal(value).toBigInteger(), Numeric.hexStringToByteArray(callData),version,chainId)
    }

    /**
     * Execute the transaction
     *
     */
    fun execute(dest:Address,vault:BigInteger,callData1:ByteArray = ByteArray(0),version: String,chainId: String
    ): UserOperation {

        // Encodes execute(address,uint256,bytes); with the default empty callData this is a plain
        // value transfer to dest.
        val dataDec = FunctionEncoder.encode(
            Function("execute",
                listOf(dest, Uint256(vault),DynamicBytes(callData1)),
                listOf(  object : TypeReference<Address>() {},
                            object : TypeReference<Uint256>(){},
                    object : TypeReference<DynamicBytes>(){}
                )
            ))
        val initCode = initCode(version,chainId)

        val nonce = this.nonce
        return UserOperation(address.toString(),nonce,initCode,dataDec)
    }



    /**
     * Get nonce
     * @return
     */
    val nonce: String get() {
        // Each read of nonce sends a blocking eth_call to getNonce() on the account, from owner at
        // the pending block.
        val call = this.web3j.ethCall(Transaction.createEthCallTransaction(
            owner.toString(),
            this.address.toString(), FunctionEncoder.encode(
                Function("getNonce", emptyList(), emptyList())
            )
        ), DefaultBlockParameterName.PENDING).send() as EthCall

        if(call.hasError()){
            throw AAAcountNonceException(call.error.message)
        }

        // An address with no code answers "0x", which is read as nonce 0; otherwise the 32-byte
        // word is re-encoded minimally, so a word ending in 05 yields "0x5".
        return if (call.value == "0x") {
            "0x0"
        } else {
            Numeric.toHexStringWithPrefix(Numeric.toBigInt(call.value))
        }
    }


    /**
     * Get the current account owner list
     */
    val owners: MutableList<Address> get() {

        // Calls getOwners() on the account and expects one address[] output.
        val getOwnerFunction = Function("getOwners",listOf(),
            listOf(object : TypeReference<DynamicArray<Address>>(){})
        )
        val call = this.web3j.ethCall(
            Transaction.createEthCallTransaction(
                this.owner.toString(),
                this.address.toString(), FunctionEncoder.encode(getOwnerFunction)), DefaultBlockParameterName.PENDING).send() as EthCall

        if(call.hasError()){
            throw AAAcountCodeException(call.error.message)
        }else{
            // The loop returns on the first decoded value, which is the owner list; if decoding
            // yields nothing, an empty list is returned.
            FunctionReturnDecoder.decode(
                call.value,
                getOwnerFunction.outputParameters
            ).forEach {
                return it.value as MutableList<Address>
            }
            return mutableListOf()
        }
    }


    /**
     * Reads sequenceNumber() the same way as nonce, with the same RPC cost and the same exception
     * type.
     */
    val sequenceNumber: String get() {
        val call = this.web3j.ethCall(Transaction.createEthCallTransaction(
            owner.toString(),
            this.address.toString(), FunctionEncoder.encode(
                Function("sequenceNumber", emptyList(), emptyList())
            )
        ), DefaultBlockParameterName.PENDING).send() as EthCall

        if(call.hasError()){
            throw AAAcountNonceException(call.error.message)
        }

        // Same "0x" handling as nonce.
        return if (call.value == "0x") {
            "0x0"
        } else {
            Numeric.toHexStringWithPrefix(Numeric.toBigInt(call.value))
        }
    }


    /**
     * Gives "0x" once the account has code, otherwise the factory address for version and chainId
     * followed by the createAccount(owner) hex without its 0x.
     */
    fun initCode(version: String,chainId: String):String{
        return if (isInitialized()) "0x" else AAConstantData.getAAContractInfo(version,chainId).factory.toString() +  Numeric.cleanHexPrefix(SimpleAccountFactory.createAccount(owner))
    }
    /**
     * Pay for gas tokens
     *
     */
    fun paymasterTransfer(contract:String,to:String,vault:BigInteger, version:String,
                          feeTokenAddress:String,paymasterAddress:String, approveVault:BigInteger,chainId:String
    ) : UserOperation {
        // Each batch calls approve(paymasterAddress, 0) before approve(paymasterAddress,
        // approveVault), so any earlier allowance is set to zero before the new one.
        val initDataZero = FunctionEncoder.encode(
            Function("approve",
                listOf(Address(paymasterAddress), Uint256(BigInteger.ZERO)),
                listOf()
            ))

        // A null or empty contract means a native transfer: the third call sends vault wei to `to`
        // with empty data.
        if(TextUtils.isEmpty(contract)){
            val dataDec = FunctionEncoder.encode(
                Function("approve",
                    listOf(Address(paymasterAddress), Uint256(approveVault)),
                    listOf()
                ))

            return executeBatch (
                listOf(Address(feeTokenAddress),Address(feeTokenAddress) , Address(to)),
                listOf(BigInteger.ZERO , BigInteger.ZERO , vault ),
                listOf(
                    Numeric.hexStringToByteArray(initDataZero) ,
                    Numeric.hexStringToByteArray(dataDec) ,
                    ByteArray(0)
                ),version,chainId
            )
        }else{
            // In the token case all three calls carry zero value, and the last one is an ERC-20
            // transfer(to, vault) on contract.
            val dataDec = FunctionEncoder.encode(
                Function("approve",
                    listOf(Address(paymasterAddress), Uint256(approveVault)),
                    listOf()
                ))

            val dataDec1 = FunctionEncoder.encode(
                Function("transfer",
                    listOf(Address(to), Uint256(vault)),
                    listOf()
                ))

            return executeBatch (
                listOf(Address(feeTokenAddress),Address(feeTokenAddress) , Address(contract)),
                listOf(BigInteger.ZERO , BigInteger.ZERO , BigInteger.ZERO ),
                listOf(
                    Numeric.hexStringToByteArray(initDataZero) ,
                    Numeric.hexStringToByteArray(dataDec) ,
                    Numeric.hexStringToByteArray(dataDec1) ),
                version,chainId
            )
        }
    }

    /**
     * Returns only the encoded swapOwner(preOwner, oldOwner, newOwner) call data; it builds no
     * user operation and makes no RPC call.
     */
    fun swapOwner(preOwner:String,oldOwner:String,newOwner:String):String{

        val dataDec = FunctionEncoder.encode(
            Function("swapOwner",
                listOf(Address(preOwner), Address(oldOwner),Address(newOwner)),
                listOf()
            ))
        return dataDec

    }

    /**
     * Transfer money transaction
     */
    fun transfer(contract:String,to:String,vault:BigInteger,version: String,chainId: String
    ): UserOperation {
        // A null or empty contract sends vault wei straight to `to`; otherwise the account calls
        // transfer(to, vault) on contract with zero value.
        return if(TextUtils.isEmpty(contract)){
            execute(Address(to),vault,version = version,chainId = chainId)
        }else{
            val dataDec = FunctionEncoder.encode(
                Function("transfer",
                    listOf(Address(to), Uint256(vault)),
                    listOf()
                ))

            execute(Address(contract),BigInteger.ZERO,Numeric.hexStringToByteArray(dataDec),version,chainId)
        }
    }

}
