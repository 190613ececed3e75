/*
 * Builds an SPL Token program instruction that moves amount from one address to another, with
 * owner as the third key. It matches SolanaCeateTokenTransfer except that owner's last key flag is
 * true here.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.ArrayList;
import java.util.List;

public class SolanaTokenTransfer extends SolanaInstructionData {
    public long amount;
    public String from;
    public String to;
    public String owner;

    public SolanaTokenTransfer(long amount, String from, String to,String owner) {
        this.amount = amount;
        this.from = from;
        this.to = to;
        this.owner = owner;
    }

    @Override
    public List<SolanaTransaction.Keys> getKeys() {
        // The order from, to, owner is positional; all three carry a true last flag, and only
        // owner has the middle flag set.
        List<SolanaTransaction.Keys> keys = new ArrayList<>();
        //付款方
        keys.add(new SolanaTransaction.Keys(from,false,true));
        //spl 账户
        keys.add(new SolanaTransaction.Keys(to,false,true));
        //owner 签名
        keys.add(new SolanaTransaction.Keys(owner,true,true));

        return keys;
    }

    @Override
    public String getProgramId() {
        return "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA";
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        // Tag byte 3 plus amount as 8 little-endian bytes; for example, amount 1 packs as 03 01 00
        // 00 00 00 00 00 00.
        writer.putUInt8LE((short) 3);
        writer.putLongLE(amount);
    }
}
