/*
 * Predicts the address of a smart-contract wallet and builds the factory call data that would
 * deploy it, for either one owner or a list of owners with a threshold. The address helpers
 * rebuild the wallet's init code from the AAConstantData contract info for a given version and
 * chain. They then pass the factory address, a constant salt and that code to
 * Create2ContractUtils. The createAccount encoders only produce call data, and no member keeps
 * state between calls.
 */
package android.wallet.aalibrary.accounts

import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.utils.Create2ContractUtils
import java.math.BigInteger
import org.web3j.abi.DefaultFunctionEncoder
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.DynamicArray
import org.web3j.abi.datatypes.DynamicBytes
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.ContractUtils
import org.web3j.utils.Numeric

class SimpleAccountFactory {


    companion object {
        /**
         * Single-owner address. Contract info gives factory F and init code hex B. The first
         * constructor argument is the address a plain CREATE from F at nonce 1 yields. The second
         * is the call data for initialize(owner), wrapped as bytes. Their ABI encoding is appended
         * to B, and the result is the CREATE2 input.
         */
        fun computeAccountAddress(owner: Address, version: String, chainId: String): String {
            val accountFactoryConstructor = DefaultFunctionEncoder()
                .encodeParameters(
                    listOf(
                        Address(
                            ContractUtils.generateContractAddress(
                                AAConstantData.getAAContractInfo(
                                    version, chainId
                                ).factory.toString(), BigInteger.ONE
                            )
                        ),
                        DynamicBytes(
                            Numeric.hexStringToByteArray(
                                FunctionEncoder.encode(
                                    Function(
                                        "initialize",
                                        listOf(owner),
                                        listOf(object : TypeReference<Uint256>(){})
                                    )
                                )
                            )
                        )
                    )
                )

            // Both parts are hex text, so this is string concatenation. encodeParameters returns
            // its hex without a 0x prefix, so it joins straight onto the code hex.
            val factoryCodeBytes = AAConstantData.getAAContractInfo(
                version, chainId
            ).bytedata + accountFactoryConstructor


            // The salt is a constant, so the owner, version and chain fully determine the result.
            // Changing the salt, the init code or the factory address changes the predicted
            // address.
            return Create2ContractUtils.generateCreate2ContractAddress(
                AAConstantData.getAAContractInfo(
                    version, chainId
                ).factory.toString(),
                Numeric.hexStringToByteArray("0x0000000000000000000000000000000000000000000000000000000000000000"),
                Numeric.hexStringToByteArray(factoryCodeBytes)

            )
        }

        /**
         * Builds call data for createAccount(address,uint256) with the second argument fixed at
         * zero. Only the name and the input types feed the selector, so the output type references
         * do not change the encoded bytes.
         */
        fun createAccount(owner: Address): String {
            return FunctionEncoder.encode(
                Function(
                    "createAccount",
                    listOf(owner,Uint256(0)),
                    listOf(
                        object : TypeReference<Address>() {},
                        object : TypeReference<Uint256>() {}
                    )
                )
            )
        }

        /**
         * The owners become a dynamic address[], so the selector is
         * createAccount(address[],uint256,uint256), with the threshold followed by a zero.
         */
        fun createAccount(ownerList: List<Address>, threshold: BigInteger) : String{
            val ownersList = DynamicArray(
                Address::class.java,
                ownerList
            )
            return FunctionEncoder.encode(
                Function(
                    "createAccount",
                    listOf(
                        ownersList,
                        Uint256(threshold), Uint256(0)
                    ),
                    listOf(
                        object : TypeReference<Address>() {},
                        object : TypeReference<Uint256>() {}
                    )
                )
            )
        }

        /**
         * threshold defaults to 2 but comes before chainId, so a caller relying on the default
         * must pass chainId by name. Unlike the single-owner form, this one fetches the contract
         * info once and reuses it.
         */
        fun computeAccountAddress(
            ownerList: List<Address>,
            version: String,
            threshold: BigInteger = BigInteger("2"), chainId: String
        ): String {
            val ownersList = DynamicArray(
                Address::class.java,
                ownerList
            )
            val aaContractInfo = AAConstantData.getAAContractInfo(version, chainId)
            // Same layout as the single-owner address, except that initialize receives the owner
            // array and the threshold. The init code, and so the address, therefore also depends
            // on owner order and threshold.
            val accountFactoryConstructor = DefaultFunctionEncoder()
                .encodeParameters(
                    listOf(
                        Address(
                            ContractUtils.generateContractAddress(
                                aaContractInfo.factory.toString(),
                                BigInteger.ONE
                            )
                        ),
                        DynamicBytes(
                            Numeric.hexStringToByteArray(
                                FunctionEncoder.encode(
                                    Function(
                                        "initialize",
                                        listOf(ownersList, Uint256(threshold)),
                                        listOf(object : TypeReference<Uint256>(){})
                                    )
                                )
                            )
                        )
                    )
                )

            val factoryCodeBytes = aaContractInfo.bytedata + accountFactoryConstructor

            return Create2ContractUtils.generateCreate2ContractAddress(
                aaContractInfo.factory.toString(),
                Numeric.hexStringToByteArray("0x0000000000000000000000000000000000000000000000000000000000000000"),
                Numeric.hexStringToByteArray(factoryCodeBytes)

            )
        }
    }
}
