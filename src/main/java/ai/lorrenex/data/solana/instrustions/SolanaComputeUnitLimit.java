/*
 * Builds a Compute Budget program instruction that carries a unit count; it adds no keys, so
 * getKeys keeps the base class's empty list.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaType;

public class SolanaComputeUnitLimit extends SolanaInstructionData {
    public int units;

    public SolanaComputeUnitLimit(int units) {
        this.units = units;
    }

    @Override
    public String getProgramId() {
        return "ComputeBudget111111111111111111111111111111";
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        // Five data bytes: tag 2 then units as a 4-byte little-endian int.
        writer.putUInt8LE((short) 2);
        writer.putIntLE(units);
    }
}
