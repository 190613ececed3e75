/*
 * Declares a view model with no members beyond those BaseViewModel provides.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel

class WalletViewModel : BaseViewModel() {

}
