/*
 * Orders tokens by ascending sort value.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable

class UiTokenComparator : Comparator<TokenTable> {
    override fun compare(o1: TokenTable, o2: TokenTable): Int {
        // compareValues puts a null sort before any non-null one.
        return compareValues(o1.sort, o2.sort)
    }
}
