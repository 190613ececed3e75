package ai.lorrenex.utils.blockchain.mnemonic.wordlists

import org.web3j.crypto.MnemonicUtils

/**
 * The standard BIP-39 English word list (2048 words), as shipped by web3j
 * (en-mnemonic-word-list.txt in org.web3j:crypto).
 */
object English {
    val words: List<String> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MnemonicUtils.getWords() }

    fun getWord(index: Int): String = words[index]

    fun indexOf(word: String): Int = words.indexOf(word)
}
