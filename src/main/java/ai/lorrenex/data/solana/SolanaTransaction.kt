/*
 * Builds, serializes, signs and parses a Solana-style transaction message. createSolanaTransaction
 * wraps instruction data into Instructions. pack merges every instruction's keys and program ids
 * into one deduplicated, sorted account list, then writes any signatures, the header counts, the
 * keys, the blockhash and compiled instructions that refer to accounts by index into that list.
 * sign sets feePayer and clears signatures before packing, so the signed bytes are the bare
 * message. unpack reads a message that starts at the header and rebuilds each key's flags from the
 * header counts.
 */
package ai.lorrenex.data.solana

import ai.selbenex.utils.encryption.Base58
import ai.selbenex.utils.solana.core.TweetNaclFast
import ai.lorrenex.data.solana.instrustions.SolanaInstructionData
import ai.lorrenex.data.solana.instrustions.SolanaInstructionRaw

import android.text.TextUtils

import java.io.Serializable
import java.util.Objects

import org.bouncycastle.util.encoders.Base64

/**
 * The same instance holds the fields that pack reads and that sign and unpack write, so packing
 * output depends on which of those ran before.
 */
class SolanaTransaction : SolanaType.Packer, SolanaType.Unpacker, Serializable {

    var recentBlockhash: String? = null
    var instructions: List<Instructions>? = null
    var feePayer: String? = null
    var nonceInfo: String? = null
    /**
     * While this is empty, pack writes no signature section at all, so getAsByte before sign
     * yields only the message bytes.
     */
    var signatures: MutableList<Signatures> = mutableListOf()

    class Keys(
        var pubkey: String?,
        var isSigner: Boolean,
        var isWritable: Boolean
    ) : SolanaType.Packer {

        constructor() : this(null, false, false)

        // Only pubkey is compared, so two Keys with different flags are equal; pack relies on this
        // through contains to find duplicates and merge their flags.
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null || Keys::class.java != o.javaClass) {
                return false
            }

            val keys = o as Keys
            return pubkey == keys.pubkey
        }

        override fun hashCode(): Int {
            return Objects.hash(
                pubkey
            )
        }

        // Writes nothing; SolanaTransaction.pack serializes keys itself as decoded pubkey bytes.
        override fun pack(writer: SolanaType.Writer) {
        }
    }

    class Instructions {

        var keys: List<Keys>? = null
            private set
        var programId: String? = null
        var data: SolanaInstructionData? = null
            private set

        /**
         * Unlike setInstructData, this also replaces keys with the instruction's own key list.
         */
        fun setData(instruction: SolanaInstructionData) {
            data = instruction
            keys = instruction.getKeys()
        }

        fun setInstructData(instruction: SolanaInstructionData) {
            data = instruction
        }

        fun setInstructKeys(keys: List<Keys>?) {
            this.keys = keys
        }

        // the argument is ignored, keys are always taken from the instruction data
        fun setKeys(list: List<Keys>?) {
            // Throws NullPointerException if no data has been set yet.
            keys = data!!.getKeys()
        }
    }

    class Signatures(var signature: ByteArray)

    /**
     * Builds and returns a new transaction rather than changing this one; its feePayer stays null
     * until sign is called on it.
     */
    fun createSolanaTransaction(
        recentBlockhash: String?,
        list: List<SolanaInstructionData>
    ): SolanaTransaction {
        val transaction = SolanaTransaction()
        transaction.recentBlockhash = recentBlockhash
        val instructions1 = list.map { instruction ->
            val i = Instructions()
            i.setData(instruction)
            i.programId = instruction.getProgramId()
            i
        }
        transaction.instructions = instructions1
        return transaction
    }

    fun getAsByte(): ByteArray {
        val writer = SolanaByteWriter(512)
        pack(writer)
        return writer.toBytes()
    }

    fun getBase58(): String {
        return Base58.encode(getAsByte())
    }

    fun getBase64(): String {
        return Base64.toBase64String(getAsByte())
    }

    /**
     * When no key matches, 0 is returned, which is the index of the first key (the fee payer when
     * one is set).
     */
    fun indexOfKeys(keys: List<Keys>, pubkey: String?): Int {
        for (i in keys.indices) {
            if (keys[i].pubkey == pubkey)
                return i
        }
        return 0
    }

    override fun pack(writer: SolanaType.Writer) {
        val allKeys = mutableListOf<Keys>()

        // keys of all instructions are collected here; duplicates are merged in the loop below
        for (i in instructions!!.indices) {
            for (j in instructions!![i].keys!!.indices) {
                allKeys.add(instructions!![i].keys!!.get(j))
            }
        }

        // program ids are added as keys too
        for (i in instructions!!.indices) {
            allKeys.add(
                Keys(
                    instructions!![i].programId,
                    false,
                    false
                )
            )
        }

        // in this loop duplicates are removed, and signer/writable flags are updated if some of copies have it
        val keys = mutableListOf<Keys>()
        // The merged flags are written onto Keys objects that the instructions themselves hold.
        // Example: A(signer, read-only) then A(non-signer, writable) leaves one A that is signer
        // and writable.
        for (key in allKeys) {
            if (!keys.contains(key)) {
                keys.add(key)
            } else {
                for (key2 in keys) {
                    if (key == key2) {
                        key2.isSigner = key.isSigner || key2.isSigner
                        key2.isWritable = key.isWritable || key2.isWritable
                        break
                    }
                }
            }
        }

        // sorting keys
        keys.sortWith { a, b ->
            var comp = if (a.isSigner == b.isSigner) 0 else if (a.isSigner) -1 else 1
            if (comp == 0)
                comp = if (a.isWritable == b.isWritable) 0 else if (a.isWritable) -1 else 1
            comp
        }

        // first, 1-byte number with amount of signatures
        if (signatures.size > 0) {
            // The count takes one byte, so it only holds up to 255.
            writer.putUInt8LE(signatures.size.toShort())
            for (signature in signatures) {
                writer.putBytes(signature.signature)
            }
        }

        // remove fee payer from keys (if present)
        val feePayerIt = keys.iterator()
        // Every key whose pubkey equals feePayer is dropped, whatever flags were merged into it.
        while (feePayerIt.hasNext()) {
            if (feePayerIt.next().pubkey == feePayer)
                feePayerIt.remove()
        }

        // put fee payer as the first key (if present)
        if (!TextUtils.isEmpty(feePayer)) {
            // When feePayer is null or empty, nothing is inserted and the first sorted key leads
            // the list.
            keys.add(0, Keys(feePayer, true, true))
        }

        // numbers of different key groups
        var signedRw: Int = 0
        var signedR: Int = 0
        var unsignedR: Int = 0
        // signedRw counts every signer, signedR the read-only signers and unsignedR the read-only
        // non-signers. Example: [payer(signer, writable), B(signer, read-only), C(writable),
        // D(read-only)] gives 2, 1, 1.
        for (key in keys) {
            if (key.isSigner)
                signedRw = (signedRw + 1).toShort().toInt()
            if (key.isSigner && !key.isWritable)
                signedR = (signedR + 1).toShort().toInt()
            if (!key.isSigner && !key.isWritable)
                unsignedR = (unsignedR + 1).toShort().toInt()
        }

        // put key group numbers
        writer.putUInt8LE(signedRw.toShort())
        writer.putUInt8LE(signedR.toShort())
        writer.putUInt8LE(unsignedR.toShort())

        // put all keys (without duplicates)
        writer.putVariableUInt(keys.size.toLong())
        for (key in keys)
            // Each pubkey is Base58-decoded; unpack reads these back as 32-byte entries.
            writer.putBytes(Base58.decode(key.pubkey!!))

        // put recent blockhash
        writer.putBytes(Base58.decode(recentBlockhash!!))

        // put instructions
        writer.putVariableUInt(instructions!!.size.toLong())
        for (instruction in instructions!!) {

            // put like 1 byte number, index of program id in 'keys' array
            writer.putUInt8LE(indexOfKeys(keys, instruction.programId).toShort())

            // put instruction's keys
            writer.putVariableUInt(instruction.keys!!.size.toLong())
            for (instructionKey in instruction.keys!!) {

                // as 1 byte, index of key in 'keys' array (main one) is put
               writer.putUInt8LE(indexOfKeys(keys, instructionKey.pubkey).toShort())
            }

            // instruction's data (with preceding length as varint)
            val instructionBytesWriter = SolanaByteWriter(128)
            // Data is packed into its own writer so its length can be written before it.
            instruction.data!!.pack(instructionBytesWriter)
            writer.putVariableUInt(instructionBytesWriter.toBytes().size.toLong())
            writer.putBytes(instructionBytesWriter.toBytes())
        }
    }

    /**
     * keyPairs[0] becomes the fee payer; an empty list throws IndexOutOfBoundsException.
     * Signatures are stored in keyPairs order, so the fee payer's comes first.
     */
    fun sign(keyPairs: List<TweetNaclFast.Signature.KeyPair>) {
        val publicKey = keyPairs[0].publicKey
        feePayer = Base58.encode(publicKey)

        // This is packed after feePayer is set and after any earlier signatures are cleared, so
        // each key pair signs the message bytes.
        signatures.clear()
        val transactionBytes = getAsByte()

        for (keyPair in keyPairs) {
            val signature = TweetNaclFast.Signature(keyPair.publicKey, keyPair.secretKey).sign(transactionBytes)
            // Only the first 64 bytes of the sign result are kept, the length of an Ed25519
            // signature.
            val signatureCopy = ByteArray(64)
            System.arraycopy(signature, 0, signatureCopy, 0, signatureCopy.size)
            signatures.add(Signatures((signatureCopy)))
        }

    }

    @Throws(SolanaType.InsufficientBytesException::class)
    override fun unpack(reader: SolanaType.Reader?) {
        // A null reader leaves the transaction unchanged.
        reader?.let {
            // Reading starts directly at the header; no signature count or signatures are read.
            val signedRw = reader.getUInt8LE()
            val signedR = reader.getUInt8LE()
            val unsignedR = reader.getUInt8LE()

            val keyCount = reader.getVariableUint()
            val keys = mutableListOf<String>()
            for (i in 0 until keyCount) {
                keys.add(Base58.encode(reader.getBytes(32)))
            }

            val recentBlockhash = Base58.encode(reader.getBytes(32))

            val instructionsCount = reader.getVariableUint()
            val instructions = mutableListOf<Instructions>()
            for (i in 0 until instructionsCount) {
                val programIdIndex = reader.getUInt8LE()
                val keysCount = reader.getVariableUint()
                // An out-of-range program index yields a null programId.
                val programId = keys.getOrNull(programIdIndex)

                val instructionKeys = mutableListOf<Keys>()
                for (j in 0 until keysCount) {
                    val keyIndex = reader.getUInt8LE()
                    // Indexes outside the key list are skipped silently, so the instruction gets
                    // fewer keys.
                    if (keyIndex >= 0 && keyIndex < keys.size) {
                        instructionKeys.add(
                            Keys(
                                keys[keyIndex],
                                keyIndex < signedRw,
                                keyIndex >= 0 && keyIndex < signedRw - signedR || keyIndex >= signedRw && keyIndex < keys.size - unsignedR
                            )
                        )
                    }
                }

                val dataSize = reader.getVariableUint()
                // Data is kept as raw bytes. Keys are set with setInstructKeys, not setData, so
                // the decoded keys are not replaced by the raw instruction's keys.
                val instruction = SolanaInstructionRaw(reader.getBytes(dataSize.toInt()))

                val transactionInstruction = Instructions()
                transactionInstruction.programId = programId
                transactionInstruction.setInstructKeys(instructionKeys)
                transactionInstruction.setInstructData(instruction)
                instructions.add(transactionInstruction)
            }

            val instructions1 = mutableListOf<Instructions>().apply {
                addAll(instructions)
            }
            // feePayer and signatures are left as they were.
            this.instructions = instructions1
            this.recentBlockhash = recentBlockhash
        }
    }

    @Throws(SolanaType.InsufficientBytesException::class)
    fun unpackTransaction(reader: SolanaType.Reader?): SolanaTransaction {
        reader?.let {
            unpack(it)
        }
        return this
    }

    companion object {

        private const val TAG = "SolanaTransaction"
    }
}
