/*
 * Mutable holder for an action code and an optional parmas string, which stays null unless the
 * two-argument constructor sets it.
 */
package ai.lorrenex.data.solana

class DappMemoBean(var code_action: String) {
    var parmas: String? = null

    constructor(code_action: String, parmas: String?) : this(code_action) {
        this.parmas = parmas
    }
}
