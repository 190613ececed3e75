/*
 * Wraps a ready-made instruction: keys, Base58-encoded data and program id are passed in and
 * handed back unchanged, and pack decodes the data into bytes.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.selbenex.utils.encryption.Base58;
import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.List;

public class WalletConnectV2Transaction extends SolanaInstructionData {
    private List<SolanaTransaction.Keys> keys;
    private String data;
    private String programId;
    public WalletConnectV2Transaction(List<SolanaTransaction.Keys> keys,String data,String programId) {
        this.keys = keys;
        this.data = data;
        this.programId = programId;
    }

    @Override
    public List<SolanaTransaction.Keys> getKeys() {
        // Returns the caller's list itself, so later changes to that list show up here.
        return keys;
    }

    @Override
    public String getProgramId() {
        return programId;
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        // Decoding runs on each pack call, not in the constructor, so a bad data string only
        // surfaces when packing.
        writer.putBytes(Base58.INSTANCE.decode(data));
    }
}
