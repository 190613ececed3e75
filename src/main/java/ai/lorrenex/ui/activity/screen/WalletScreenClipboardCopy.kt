/*
 * Forwards any text to ClipboardHelper.copy, so it can be passed as a plain (String) -> Unit
 * callback.
 */
package ai.lorrenex.ui.activity.screen

import unnamed.ClipboardHelper

// 复制到剪切板
object WalletScreenClipboardCopy : (String) -> Unit {
    override fun invoke(text: String) {
        ClipboardHelper.copy(text)
    }
}
