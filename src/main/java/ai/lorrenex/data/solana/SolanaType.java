package ai.lorrenex.data.solana;

/**
 * Solana wire encoding: little-endian integers, compact (7 bits a byte) lengths and raw 32-byte
 * public keys, written by a Writer and read back by a Reader.
 */
public interface SolanaType {

    interface Packer {
        void pack(Writer writer);
    }

    interface Unpacker {
        void unpack(Reader reader) throws InsufficientBytesException;
    }

    interface Writer {
        void putBytes(byte[] buffer);

        void putIntLE(int v);

        void putLongLE(long value);

        void putUInt8LE(short value);

        void putVariableUInt(long value);
    }

    interface Reader {
        byte[] getBytes(int count) throws InsufficientBytesException;

        int getUInt8LE() throws InsufficientBytesException;

        long getVariableUint() throws InsufficientBytesException;
    }

    /**
     * Thrown when a read needs more bytes than remain.
     */
    class InsufficientBytesException extends Exception {
    }
}
