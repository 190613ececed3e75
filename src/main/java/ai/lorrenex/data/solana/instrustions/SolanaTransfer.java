/*
 * Builds a lamport transfer between two addresses for the program id below, with from listed first
 * as the only key that sets both flags.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.ArrayList;
import java.util.List;

public class SolanaTransfer extends SolanaInstructionData {
    public long lamports;
    public String from;
    public String to;

    public SolanaTransfer(long lamports, String from, String to) {
        this.lamports = lamports;
        this.from = from;
        this.to = to;
    }

    @Override
    public List<SolanaTransaction.Keys> getKeys() {
        // from comes first with both flags true; to has only the last flag true.
        List<SolanaTransaction.Keys> keys = new ArrayList<>();

        keys.add(new SolanaTransaction.Keys(from,true,true));
        keys.add(new SolanaTransaction.Keys(to,false,true));

        return keys;
    }

    @Override
    public String getProgramId() {
        return "11111111111111111111111111111111";
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        // Unlike the token instructions, the tag here is a 4-byte int, so data is 12 bytes: 02 00
        // 00 00 then lamports in little-endian order.
        writer.putIntLE(2);
        writer.putLongLE(lamports);
    }
}
