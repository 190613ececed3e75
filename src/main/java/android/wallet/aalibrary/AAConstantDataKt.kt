package android.wallet.aalibrary

import org.web3j.abi.datatypes.Address
import org.web3j.utils.Numeric

/**
 * Held as a 0x-prefixed hex address string, visible only inside this file.
 */
private const val ENTERPOINT_STR = "0x5FF137D4b0FDCD49DcA30c7CF57E578a026d2789"

/**
 * eth-infinitism SimpleAccountFactory v0.6 (constructor argument: the EntryPoint above), at the
 * same address on every chain it is deployed to.
 */
private const val SIMPLE_ACCOUNT_FACTORY_V06 = "0x9406Cc6185a346906296840746125a0E44976454"

/**
 * Creation code of the ERC1967Proxy that SimpleAccountFactory v0.6 deploys for each account
 * (type(ERC1967Proxy).creationCode as compiled into that factory; @account-abstraction/contracts
 * 0.6.0). Its CREATE2 init code is this followed by the ABI-encoded constructor arguments.
 */
private const val SIMPLE_ACCOUNT_PROXY_CREATION_CODE_V06 =
    "0x60806040526040516107c13803806107c183398101604081905261002291610321565b61002e82826000610035565b505061043e565b61003e8361006b565b60008251118061004b5750805b156100665761006483836100ab60201b6100291760201c565b505b505050565b610074816100d7565b6040516001600160a01b038216907fbc7cd75a20ee27fd9adebab32041f755214dbc6bffa90cc0225b39da2e5c2d3b90600090a250565b60606100d0838360405180606001604052806027815260200161079a602791396101a9565b9392505050565b6100ea8161022260201b6100551760201c565b6101515760405162461bcd60e51b815260206004820152602d60248201527f455243313936373a206e657720696d706c656d656e746174696f6e206973206e60448201526c1bdd08184818dbdb9d1c9858dd609a1b60648201526084015b60405180910390fd5b806101887f360894a13ba1a3210667c828492db98dca3e2076cc3735a920a3ca505d382bbc60001b61023160201b6100711760201c565b80546001600160a01b0319166001600160a01b039290921691909117905550565b6060600080856001600160a01b0316856040516101c691906103ef565b600060405180830381855af49150503d8060008114610201576040519150601f19603f3d011682016040523d82523d6000602084013e610206565b606091505b50909250905061021886838387610234565b9695505050505050565b6001600160a01b03163b151590565b90565b606083156102a357825160000361029c576001600160a01b0385163b61029c5760405162461bcd60e51b815260206004820152601d60248201527f416464726573733a2063616c6c20746f206e6f6e2d636f6e74726163740000006044820152606401610148565b50816102ad565b6102ad83836102b5565b949350505050565b8151156102c55781518083602001fd5b8060405162461bcd60e51b8152600401610148919061040b565b634e487b7160e01b600052604160045260246000fd5b60005b838110156103105781810151838201526020016102f8565b838111156100645750506000910152565b6000806040838503121561033457600080fd5b82516001600160a01b038116811461034b57600080fd5b60208401519092506001600160401b038082111561036857600080fd5b818501915085601f83011261037c57600080fd5b81518181111561038e5761038e6102df565b604051601f8201601f19908116603f011681019083821181831017156103b6576103b66102df565b816040528281528860208487010111156103cf57600080fd5b6103e08360208301602088016102f5565b80955050505050509250929050565b600082516104018184602087016102f5565b9190910192915050565b602081526000825180602084015261042a8160408501602087016102f5565b601f01601f19169190910160400192915050565b61034d8061044d6000396000f3fe60806040523661001357610011610017565b005b6100115b610027610022610074565b6100b9565b565b606061004e83836040518060600160405280602781526020016102f1602791396100dd565b9392505050565b73ffffffffffffffffffffffffffffffffffffffff163b151590565b90565b60006100b47f360894a13ba1a3210667c828492db98dca3e2076cc3735a920a3ca505d382bbc5473ffffffffffffffffffffffffffffffffffffffff1690565b905090565b3660008037600080366000845af43d6000803e8080156100d8573d6000f35b3d6000fd5b60606000808573ffffffffffffffffffffffffffffffffffffffff16856040516101079190610283565b600060405180830381855af49150503d8060008114610142576040519150601f19603f3d011682016040523d82523d6000602084013e610147565b606091505b509150915061015886838387610162565b9695505050505050565b606083156101fd5782516000036101f65773ffffffffffffffffffffffffffffffffffffffff85163b6101f6576040517f08c379a000000000000000000000000000000000000000000000000000000000815260206004820152601d60248201527f416464726573733a2063616c6c20746f206e6f6e2d636f6e747261637400000060448201526064015b60405180910390fd5b5081610207565b610207838361020f565b949350505050565b81511561021f5781518083602001fd5b806040517f08c379a00000000000000000000000000000000000000000000000000000000081526004016101ed919061029f565b60005b8381101561026e578181015183820152602001610256565b8381111561027d576000848401525b50505050565b60008251610295818460208701610253565b9190910192915050565b60208152600082518060208401526102be816040850160208701610253565b601f017fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffe016919091016040019291505056fe416464726573733a206c6f772d6c6576656c2064656c65676174652063616c6c206661696c6564a26469706673582212201cd78ab6a31213989661cff2d7d05fc9b9c38b1a848e8249e2e398659a9eb7e364736f6c634300080f0033416464726573733a206c6f772d6c6576656c2064656c65676174652063616c6c206661696c6564"

/**
 * The account-abstraction contract versions a keystore can use. version is the number shown for the
 * contract, contractType a ContractType.type, keystoreVersion the string stored in
 * StableKeystore.version. The first version is also stored as "1.0.0" or "1" in old keystores.
 */
enum class AAConstantData(
    val version: String,
    val contractType: String,
    val keystoreVersion: String,
    private val factoryAddress: String?,
    private val accountCreationCode: String?,
) {
    V1("1", ContractType.V1Private.type, "${ContractType.V1Private.type}_1", SIMPLE_ACCOUNT_FACTORY_V06, SIMPLE_ACCOUNT_PROXY_CREATION_CODE_V06),
    V2("2", ContractType.V1Private.type, "${ContractType.V1Private.type}_2", null, null),
    V3("1", ContractType.V2Corporate.type, "${ContractType.V2Corporate.type}_1", null, null);

    companion object {
        /** The EntryPoint v0.6 every user operation is sent to. */
        val enterpoint: Address = Address(ENTERPOINT_STR)

        /** The version new private wallets are created with. */
        fun newVersion(): String = V2.keystoreVersion

        /** The version of wallets made before V2. */
        fun oldVersion(): String = V1.keystoreVersion

        /**
         * Accepts a keystore's version as stored ("1.0.0", "1" or a keystoreVersion). An unknown
         * version falls back to V1, the version of keystores made before versions were recorded.
         */
        fun getAAConstantDataForVersion(version: String?): AAConstantData {
            return entries.firstOrNull { it.keystoreVersion == version } ?: V1
        }

        fun isV1Version(version: String?): Boolean {
            return version == "1.0.0" || version == "1" || version == V1.keystoreVersion
        }

        fun isNewVersion(version: String?): Boolean {
            return entries.any { it != V1 && it.keystoreVersion == version }
        }

        /**
         * The private versions a wallet can switch between, grouped by contract type: from
         * displayVersion's version up to the newest.
         */
        fun getNewVersion(displayVersion: String?): Map<ContractType, List<AAConstantData>> {
            val first = getAAConstantDataForVersion(displayVersion)
            val list = entries.filter {
                it.contractType == ContractType.V1Private.type && it.ordinal >= first.ordinal
            }
            return linkedMapOf(ContractType.V1Private to list)
        }

        /**
         * The account factory of a version on a chain and the creation code of the account it
         * deploys (for CREATE2 address prediction). A version with no factory address in the code
         * (V2, V3) takes it from the system property lorrenex.aa.factory.v2 / .v3, with the
         * SimpleAccount v0.6 proxy code for its accounts.
         */
        fun getAAContractInfo(version: String?, chainId: String): AAContractInfo {
            val data = getAAConstantDataForVersion(version)
            val factory = data.factoryAddress ?: System.getProperty("lorrenex.aa.factory.${data.name.lowercase()}")
            val code = data.accountCreationCode ?: factory?.let { SIMPLE_ACCOUNT_PROXY_CREATION_CODE_V06 }
            check(factory != null && code != null) {
                "No account factory is known for AA version ${data.keystoreVersion}"
            }
            return AAContractInfo(Numeric.cleanHexPrefix(code), Address(factory), chainId)
        }
    }
}
