/*
 * Builds a Solana transaction from its instructions and recent blockhash, serializes it to bytes
 * or Base58, and signs it with Ed25519 key pairs. pack gathers the accounts and program ids of
 * every instruction, merges repeated accounts by pubkey, and orders signers and writable accounts
 * first. It then writes the signatures, header counts, account keys, blockhash and instructions,
 * with each instruction naming its accounts by their index in that ordered list. sign serializes
 * without signatures and then appends one signature per key pair. instructions, each instruction's
 * keys, and recentBlockhash must be set before packing.
 */
package ai.lorrenex.data.solana

import ai.selbenex.utils.encryption.Base58
import ai.selbenex.utils.solana.core.TweetNaclFast
import androidx.compose.runtime.internal.StabilityInferred
import java.io.Serializable
import java.util.Objects
import unnamed.EncodingUtils

@StabilityInferred(parameters = 0)
class SolanaTransactionSimpleWallet : SolanaType.Packer, Serializable {
    var instructions: List<Instructions>? = null
    var recentBlockhash: String? = null
    var nonceInfo: String? = null
    var signatures: MutableList<Signatures> = ArrayList()

    @StabilityInferred(parameters = 0)
    class Instructions {
        lateinit var data: String
        var programId: String? = null
        val keys: List<Keys>? = null
    }

    /**
     * Repacks the whole transaction on every access, so it reflects the current fields.
     */
    val asByte: ByteArray
        get() {
            val packer = SolanaByteWriter(512)
            pack(packer)
            return packer.toBytes()
        }

    val base58: String
        get() {
            return Base58.encode(asByte)
        }

    /**
     * Returns the first index whose pubkey matches. If no key matches, it returns 0, which is the
     * first key's index.
     */
    fun indexOfKeys(keys: List<Keys>, pubKey: String?): Int {
        for (i in keys.indices) {
            if (keys[i].pubkey == pubKey) {
                return i
            }
        }
        return 0
    }

    override fun pack(writer: SolanaType.Writer) {
        // Collects instruction accounts in first-seen order. Keys compare by pubkey only; a
        // repeated account is merged with its first entry below.
        val allKeys = ArrayList<Keys>()
        for (i in instructions!!.indices) {
            for (j in instructions!![i].keys!!.indices) {
                allKeys.add(instructions!![i].keys!![j])
            }
        }

        // Each program id is added as a read-only, non-signer account, so it gets an index in the
        // key list.
        for (i in instructions!!.indices) {
            val keysItem = Keys()
            keysItem.pubkey = instructions!![i].programId
            keysItem.isSigner = false
            keysItem.isWritable = false
            allKeys.add(keysItem)
        }

        val uniqueKeys = ArrayList<Keys>()
        for (k in allKeys) {
            // contains uses Keys.equals, which compares pubkey only. A repeat ORs its flags into
            // the first entry, which is the caller's own instruction Keys object. For example,
            // writable in one instruction and signer in another gives one entry that is both.
            if (!uniqueKeys.contains(k)) {
                uniqueKeys.add(k)
            } else {
                for (key in uniqueKeys) {
                    if (k == key) {
                        key!!.isSigner = k.isSigner || key.isSigner
                        key.isWritable = k.isWritable || key.isWritable
                        break
                    }
                }
            }
        }
        // Signers first, then writable accounts
        uniqueKeys.sortWith { o1, o2 ->
            val solution0 =
                if (o1.isSigner == (o2.isSigner)) 0 else if (o1.isSigner) -1 else 1
            val solution1 =
                if (o1.isWritable == o2.isWritable) 0 else (if (o1.isWritable) -1 else 1)
            if (solution0 == -1 || solution0 == 1) solution0 else solution1
        }

        // With no signatures, neither the count nor any signature bytes are written, leaving only
        // the message.
        if (signatures.size > 0) {
            writer.putUInt8LE(signatures.size.toShort())

            for (signature in signatures) {
                writer.putBytes(signature.signature)
            }
        }


        var numReadOnlySignedAccounts = 0
        var numReadOnlyUnsignedAccounts = 0
        var numWriteAbleSignedAccounts = 0
        // Writable non-signers are not counted; the header infers them from the total. Example:
        // one writable signer, two writable accounts and one program give 1, 0, 1.
        for (uniqueKey in uniqueKeys) {
            if (uniqueKey.isSigner && uniqueKey.isWritable) numWriteAbleSignedAccounts++
            if (uniqueKey.isSigner && !uniqueKey.isWritable) numReadOnlySignedAccounts++
            if (!uniqueKey.isSigner && !uniqueKey.isWritable) numReadOnlyUnsignedAccounts++
        }

        writer.putUInt8LE((numWriteAbleSignedAccounts + numReadOnlySignedAccounts).toShort())
        writer.putUInt8LE(numReadOnlySignedAccounts.toShort())
        writer.putUInt8LE(numReadOnlyUnsignedAccounts.toShort())

        writer.putUInt8LE(uniqueKeys.size.toShort())

        // Keys are written in uniqueKeys order, so the indexes written below point into this list.
        for (key in uniqueKeys) {
            writer.putBytes(Base58.decode(key!!.pubkey!!))
        }
        writer.putBytes(Base58.decode(recentBlockhash!!))
        writer.putUInt8LE(instructions!!.size.toShort())

        for (instruction in instructions!!) {
            writer.putUInt8LE(indexOfKeys(uniqueKeys, instruction.programId).toShort())
            writer.putUInt8LE(instruction.keys!!.size.toShort())

            for (key in instruction.keys!!) {
                writer.putUInt8LE(indexOfKeys(uniqueKeys, key.pubkey).toShort())
            }

            val instructionData = EncodingUtils.decode(instruction.data)
            // The data length is written as a compact length before the raw data.
            writer.putVariableUInt(instructionData.size.toLong())
            writer.putBytes(instructionData)
        }
    }

    fun sign(keyPairs: List<TweetNaclFast.Signature.KeyPair>) {
        val existingSignatures = signatures
        signatures = ArrayList()
        // Packing while signatures is empty leaves out the signature section, so the signed bytes
        // are the message alone. The list is then restored.
        val txByte = this.asByte
        signatures = existingSignatures
        for (keyPair in keyPairs) {
            val signer = TweetNaclFast.Signature(keyPair.publicKey, keyPair.secretKey)
            val signature = signer.sign(txByte)
            val sigBytes = ByteArray(64)
            // The signer output begins with the 64-byte Ed25519 signature, and only those bytes
            // are kept.
            System.arraycopy(signature, 0, sigBytes, 0, 64)
            signatures.add(Signatures(sigBytes))
        }
    }


    @StabilityInferred(parameters = 0)
    class Signatures(var signature: ByteArray)

    @StabilityInferred(parameters = 0)
    class Keys(
        var pubkey: String? = null,
        var isSigner: Boolean = false,
        var isWritable: Boolean = false
    ) : SolanaType.Packer {

        /**
         * Writes nothing; the enclosing transaction writes keys itself.
         */
        override fun pack(writer: SolanaType.Writer) {
        }

        /**
         * Equality ignores the signer and writable flags, which lets pack merge entries for the
         * same account.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            val keys: Keys = other as Keys
            return pubkey == keys.pubkey
        }

        override fun hashCode(): Int {
            return Objects.hash(pubkey)
        }
    }

    companion object {
        private const val TAG = "SolanaTransactionSimpleWallet"
    }
}
