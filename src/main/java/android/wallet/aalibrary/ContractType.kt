/*
 * Names the contract families, each with the type string that keystore versions are built from.
 */
package android.wallet.aalibrary

enum class ContractType(val type:String){
    V1Private("Private"),
    V2Corporate("Corporate")
}
