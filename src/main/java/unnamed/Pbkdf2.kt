package unnamed

import ai.lorrenex.utils.blockchain.mnemonic.wordlists.English
import org.web3j.crypto.Hash
import java.util.Locale

/**
 * BIP-39 conversions between entropy and mnemonic words over a word list.
 */
object Pbkdf2 {

    /**
     * Entropy (16 to 32 bytes, a multiple of 4) to its mnemonic, words joined by single spaces.
     * Returns null for entropy of an invalid length.
     */
    fun entropyToMnemonic(entropy: ByteArray, wordList: English): String? {
        if (entropy.size < 16 || entropy.size > 32 || entropy.size % 4 != 0) {
            return null
        }
        val entropyBits = entropy.size * 8
        val checksumBits = entropyBits / 32
        val checksum = Hash.sha256(entropy)
        val totalBits = entropyBits + checksumBits
        val words = ArrayList<String>(totalBits / 11)
        var index = 0
        for (bit in 0 until totalBits) {
            val set = if (bit < entropyBits) {
                (entropy[bit / 8].toInt() shr (7 - bit % 8)) and 1
            } else {
                val c = bit - entropyBits
                (checksum[c / 8].toInt() shr (7 - c % 8)) and 1
            }
            index = (index shl 1) or set
            if (bit % 11 == 10) {
                words.add(wordList.getWord(index))
                index = 0
            }
        }
        return words.joinToString(" ")
    }

    fun toMnemonic(entropy: ByteArray, wordList: English): String? = entropyToMnemonic(entropy, wordList)

    /**
     * Mnemonic back to its entropy. Throws IllegalArgumentException for an unknown word, a wrong
     * word count or a bad checksum.
     */
    fun generateEntropy(mnemonic: String?, wordList: English): ByteArray {
        require(!mnemonic.isNullOrBlank()) { "Mnemonic is empty" }
        val words = mnemonic.trim().lowercase(Locale.ROOT).split(Regex("\\s+"))
        require(words.size % 3 == 0 && words.size in 12..24) { "Invalid mnemonic word count: ${words.size}" }
        val totalBits = words.size * 11
        val checksumBits = totalBits / 33
        val entropyBits = totalBits - checksumBits
        val bits = BooleanArray(totalBits)
        words.forEachIndexed { w, word ->
            val index = wordList.indexOf(word)
            require(index >= 0) { "Invalid mnemonic word: $word" }
            for (b in 0 until 11) {
                bits[w * 11 + b] = (index shr (10 - b)) and 1 == 1
            }
        }
        val entropy = ByteArray(entropyBits / 8)
        for (i in 0 until entropyBits) {
            if (bits[i]) {
                entropy[i / 8] = (entropy[i / 8].toInt() or (1 shl (7 - i % 8))).toByte()
            }
        }
        val checksum = Hash.sha256(entropy)
        for (c in 0 until checksumBits) {
            val expected = (checksum[c / 8].toInt() shr (7 - c % 8)) and 1 == 1
            require(bits[entropyBits + c] == expected) { "Invalid mnemonic checksum" }
        }
        return entropy
    }
}

/**
 * Decrypted keystore entropy to its mnemonic words.
 */
fun ByteArray.normalizeMnemonic(wordList: English): String? = Pbkdf2.entropyToMnemonic(this, wordList)
