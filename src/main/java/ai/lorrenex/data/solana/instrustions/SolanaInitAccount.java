/*
 * Builds an SPL Token program instruction from four caller-supplied addresses: a new account, a
 * mint, an owner and the rent sysvar. getKeys turns them into an ordered key list, and pack writes
 * only a one-byte tag, so every other input travels through the keys.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.ArrayList;
import java.util.List;

public class SolanaInitAccount extends SolanaInstructionData {
    public String newAccountPubkey;
    public String mintPubkey;
    public String ownerPubkey;
    public String sysvarRent ;



    public SolanaInitAccount(String newAccountPubkey, String mintPubkey, String ownerPubkey,String sysvarRent) {
        this.newAccountPubkey = newAccountPubkey;
        this.mintPubkey = mintPubkey;
        this.ownerPubkey = ownerPubkey;
        this.sysvarRent = sysvarRent;
    }

    @Override
    public List<SolanaTransaction.Keys> getKeys() {
        // Positions are fixed as new account, mint, owner, rent sysvar; only the new account gets
        // a true last flag, and no entry sets the middle flag.
        List<SolanaTransaction.Keys> keys = new ArrayList<>();

        //新建账户
        keys.add(new SolanaTransaction.Keys(newAccountPubkey,false,true));
        //mint
        keys.add(new SolanaTransaction.Keys(mintPubkey,false,false));
        //owner 公钥
        keys.add(new SolanaTransaction.Keys(ownerPubkey,false,false));
        //sysvar rent
        keys.add(new SolanaTransaction.Keys(sysvarRent,false,false));

        return keys;
    }

    @Override
    public String getProgramId() {
        return "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA";
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        // Data is the single byte 1 with no payload.
        writer.putUInt8LE((short) 1);
    }
}
