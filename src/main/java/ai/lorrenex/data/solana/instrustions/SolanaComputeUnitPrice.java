/*
 * Builds a Compute Budget program instruction carrying a price in microlamports, with no account
 * keys since getKeys is not overridden.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaType;

public class SolanaComputeUnitPrice extends SolanaInstructionData {

    public long microlamports;

    public SolanaComputeUnitPrice(long microlamports) {
       this.microlamports = microlamports;
    }

    @Override
    public String getProgramId() {
        return "ComputeBudget111111111111111111111111111111";
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        // Nine data bytes: tag 3 then microlamports as 8 little-endian bytes; only the tag tells
        // this apart from SolanaComputeUnitLimit under the same program id.
        writer.putUInt8LE((short) 3);
        writer.putLongLE(microlamports);
    }
}
