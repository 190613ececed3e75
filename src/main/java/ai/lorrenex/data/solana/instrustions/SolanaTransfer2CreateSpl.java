/*
 * Builds an Associated Token Account program instruction that creates a token account for a
 * recipient and mint, with ownerPubkey as the paying signer key. The four caller fields reach
 * getKeys through their getters, so setters change what later getKeys calls return. Three fixed
 * program and sysvar addresses follow the caller's keys, and the instruction carries no data
 * because pack writes nothing.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.ArrayList;
import java.util.List;

public class SolanaTransfer2CreateSpl extends SolanaInstructionData {

    //    Transfer 转账的公钥
    public String ownerPubkey;
    //    New token's account 新的spl Pubkey
    public String newAccountPubkey;
    //    Recipient 转账目标
    public String to;
    //    Mint 合约地址
    public String contractAddress;


    public SolanaTransfer2CreateSpl(String ownerPubkey, String newAccountPubkey, String to, String contractAddress) {
        this.ownerPubkey = ownerPubkey;
        this.newAccountPubkey = newAccountPubkey;
        this.to = to;
        this.contractAddress = contractAddress;
    }

    /**
     * Read by getKeys for the fourth key, so a subclass overriding it changes that entry.
     */
    public String getContractAddress() {
        return contractAddress;
    }


    @Override
    public List<SolanaTransaction.Keys> getKeys() {
        // Seven keys in a fixed order the program reads by position: owner, new account,
        // recipient, mint, then three constants. Only owner has the middle flag true, and owner
        // and new account are the only ones with the last flag true.
        List<SolanaTransaction.Keys> keys = new ArrayList<>();

        keys.add(new SolanaTransaction.Keys(getOwnerPubkey(), true, true));
        keys.add(new SolanaTransaction.Keys(getNewAccountPubkey(), false, true));
        keys.add(new SolanaTransaction.Keys(getTo(), false, false));
        keys.add(new SolanaTransaction.Keys(getContractAddress(), false, false));

        // These constants do not depend on any field, so every instance lists the same trailing
        // three keys.
        keys.add(new SolanaTransaction.Keys("11111111111111111111111111111111", false, false));
        keys.add(new SolanaTransaction.Keys("TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA", false, false));
        keys.add(new SolanaTransaction.Keys("SysvarRent111111111111111111111111111111111", false, false));


        return keys;
    }

    @Override
    public String getProgramId() {
        return "ATokenGPvbdGVxr1b2hvZbsiqW5xWH25efTNsLJA8knL";
    }

    @Override
    public void pack(SolanaType.Writer writer) {


    }

    /**
     * Like the other getters here, it feeds getKeys, which rebuilds the list on each call.
     */
    public String getNewAccountPubkey() {
        return newAccountPubkey;
    }

    public String getOwnerPubkey() {
        return ownerPubkey;
    }

    public String getTo() {
        return to;
    }

    /**
     * Takes effect on the next getKeys call, since the list is rebuilt each time.
     */
    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public void setNewAccountPubkey(String newAccountPubkey) {
        this.newAccountPubkey = newAccountPubkey;
    }

    public void setOwnerPubkey(String ownerPubkey) {
        this.ownerPubkey = ownerPubkey;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
