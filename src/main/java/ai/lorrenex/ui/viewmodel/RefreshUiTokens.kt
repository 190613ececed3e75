/*
 * Passes a token list straight to the model's own updateUiTokenList, with no filtering here.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable

fun refreshUiTokens(
    model: MainViewModel,
    tokens: List<TokenTable>
) {
    model.updateUiTokenList(tokens)
}
