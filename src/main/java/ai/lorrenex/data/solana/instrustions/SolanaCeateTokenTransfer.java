/*
 * Describes one SPL Token program instruction. It holds an amount and three account addresses,
 * turns the addresses into an ordered key list and packs the amount into the instruction data.
 * Like every subclass of SolanaInstructionData, it fills the three hooks getKeys, getProgramId and
 * pack.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.ArrayList;
import java.util.List;

public class SolanaCeateTokenTransfer extends SolanaInstructionData {
    public long amount;
    public String from;
    public String to;
    public String owner;

    public SolanaCeateTokenTransfer(long amount, String from, String to, String owner) {
        this.amount = amount;
        this.from = from;
        this.to = to;
        this.owner = owner;
    }

    @Override
    public List<SolanaTransaction.Keys> getKeys() {
        // Key order is from, to, owner, and the program reads accounts by position, so reordering
        // them breaks the instruction. Only owner gets true in the middle flag, and unlike
        // SolanaTokenTransfer its last flag is false.
        List<SolanaTransaction.Keys> keys = new ArrayList<>();
        //付款方
        keys.add(new SolanaTransaction.Keys(from,false,true));
        //spl 账户
        keys.add(new SolanaTransaction.Keys(to,false,true));
        //owner 签名
        keys.add(new SolanaTransaction.Keys(owner,true,false));

        return keys;
    }

    @Override
    public String getProgramId() {
        return "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA";
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        // Data is a one-byte tag 3 then amount as 8 little-endian bytes, 9 bytes in all; for
        // example, amount 1000 packs as 03 E8 03 00 00 00 00 00 00.
        writer.putUInt8LE((short) 3);
        writer.putLongLE(amount);
    }
}
