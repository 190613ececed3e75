/*
 * Appends a token to the list and hides the add-token sheet.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable

internal fun MainViewModel.addTokenToList(tokenBean: TokenTable) {
    getTokenList().add(tokenBean)
    setAddTokenSheetVisible(false)
}
