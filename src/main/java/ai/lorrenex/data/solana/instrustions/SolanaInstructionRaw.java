package ai.lorrenex.data.solana.instrustions;

import ai.lorrenex.data.solana.SolanaType;

/**
 * Instruction data kept as the raw bytes read from a transaction; packing writes them back
 * unchanged.
 */
public class SolanaInstructionRaw extends SolanaInstructionData {
    public byte[] data;

    public SolanaInstructionRaw(byte[] data) {
        this.data = data;
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        writer.putBytes(data);
    }
}
