/*
 * Base type for every instruction in this package: it implements SolanaType.Packer and supplies
 * defaults that subclasses override.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.ArrayList;
import java.util.List;

public class SolanaInstructionData implements SolanaType.Packer {
    /**
     * Default is a fresh empty list on each call, so instructions needing no accounts, like the
     * compute budget ones, can skip overriding it.
     */
    public List<SolanaTransaction.Keys> getKeys(){
        return new ArrayList<>();
    }

    public String getProgramId(){
        return "";
    }

    @Override
    public void pack(SolanaType.Writer writer) {

    }
}
