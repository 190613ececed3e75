/*
 * Builds a byte array by appending little-endian and variable-length values at a cursor, _index,
 * growing the backing array as needed; toBytes then copies out exactly the written bytes.
 * putCollection writes a count and then lets each element pack itself into this same writer, so
 * nested values share one cursor. The encodings mirror SolanaByteReader; for example,
 * putVariableUInt and getVariableUint use the same seven-bit scheme.
 */
package ai.lorrenex.data.solana;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;

public class SolanaByteWriter implements SolanaType.Writer {
    private byte[] _buf;
    private int _index;

    public SolanaByteWriter(byte[] buf) {
        _buf = buf;
        // The given array counts as already written, so new values go after it, and the first
        // write forces the array to grow.
        _index = buf.length;
    }

    public SolanaByteWriter(int capacity) {
        _buf = new byte[capacity];
        _index = 0;
    }

    /**
     * Grows to twice the old length plus the bytes needed, copying only the written prefix. For
     * example, length 10, _index 8 and 4 bytes needed give a 24-byte array.
     */
    private void ensureCapacity(int bytesNeeded) {
        if (_buf.length - _index < bytesNeeded) {
            byte[] nuBuf = new byte[_buf.length * 2 + bytesNeeded];
            System.arraycopy(_buf, 0, nuBuf, 0, _index);
            _buf = nuBuf;
        }
    }

    public static byte[] reverseBytes(byte[] input) {
        byte[] output = new byte[input.length];
        for(int i=0 ;i<input.length ;i++){
            output[i] = input[input.length-1-i];
        }
        return output;
    }

    public int length() {
        return _index;
    }

    public void put(byte b) {
        ensureCapacity(1);
        _buf[_index++] = b;
    }

    public void putBytes(byte[] buffer) {
        ensureCapacity(buffer.length);
        System.arraycopy(buffer, 0, _buf, _index, buffer.length);
        _index += buffer.length;
    }

    public void putBytes(byte[] buffer, int index, int length) {
        ensureCapacity(length);
        System.arraycopy(buffer, index, _buf, _index, length);
        _index += length;
    }

    public void putCollection(Collection<? extends SolanaType.Packer> values) {
        // A null collection is written as a count of 0, exactly like an empty one, so a reader
        // cannot tell the two apart.
        if (values == null) {
            putVariableUInt((long) 0);
            return;
        }

        putVariableUInt(values.size());
        for (SolanaType.Packer v : values) v.pack(this);
    }

    public void putIntLE(int v) {
        ensureCapacity(4);
        _buf[_index] = (byte) (v & 0xFF);
        _buf[_index + 1] = (byte) ((v >> 8) & 0xFF);
        _buf[_index + 2] = (byte) ((v >> 16) & 0xFF);
        _buf[_index + 3] = (byte) ((v >> 24) & 0xFF);
        _index += 4;
    }

    public void putLongLE(long value) {
        ensureCapacity(8);
        _buf[_index] = (byte) (value & 0xffL);
        _buf[_index + 1] = (byte) ((value >> 8) & 0xffL);
        _buf[_index + 2] = (byte) ((value >> 16) & 0xffL);
        _buf[_index + 3] = (byte) ((value >> 24) & 0xffL);
        _buf[_index + 4] = (byte) ((value >> 32) & 0xffL);
        _buf[_index + 5] = (byte) ((value >> 40) & 0xffL);
        _buf[_index + 6] = (byte) ((value >> 48) & 0xffL);
        _buf[_index + 7] = (byte) ((value >> 56) & 0xffL);
        _index += 8;
    }

    public void putString(String value) {
        if (value == null) {
            putIntLE(0);
            return;
        }
        // The string is encoded with the platform default charset. Null writes only a zero length,
        // the same bytes as an empty string.
        final byte[] bytes = value.getBytes();
        final int len = bytes.length;
        putIntLE(len);
        if (len > 0) putBytes(bytes);
    }

    /**
     * Always writes 16 bytes, low byte first: the big-endian bytes are reversed, then zero-padded
     * at the top, e.g. 1 gives 01 followed by 15 zeros. Throws when the value needs more than
     * 16 bytes.
     */
    public void putUInt128LE(BigInteger i) {
        byte[] be = i.toByteArray();
        // toByteArray adds a leading 0 sign byte when the top bit is set, so 2^127 yields 17
        // bytes. Dropping that byte keeps a full 16-byte value encodable.
        if (be.length == 17 && be[0] == 0) be = Arrays.copyOfRange(be, 1, 17);
        if( be.length > 16) {
            throw new RuntimeException("Input too large to encode into a uint64");
        }
        ensureCapacity(16);
        be = reverseBytes( be );
        for(byte b : be){
            _buf[ _index ] = b;
            _index++;
        }
        if( be.length < 16){
            for( int i2 = 0 ; i2 < (16 - be.length ) ;i2++) {
                _buf[_index] = 0;
                _index++;
            }
        }
    }

    /**
     * Only the low 16 bits are written, so 0x10203 writes 03 02.
     */
    public void putUInt16LE(int value) {
        ensureCapacity(2);
        _buf[_index] = (byte) (value & 0xFF);
        _buf[_index + 1] = (byte) ((value >> 8) & 0xFF);
        _index += 2;
    }

    public void putUInt8LE(short value) {
        ensureCapacity(1);
        _buf[_index] = (byte) (value & 0xFF);
        _index += 1;
    }

    /**
     * Writes seven bits per byte, lowest first, and sets the top bit while bits remain. For
     * example, 300 gives 0xAC then 0x02, and 0 still writes one byte.
     */
    public void putVariableUInt(long value) {
        byte b;
        long val = value;

        do {
            b = (byte) (0x7F & val);
            val >>= 7;
            b |= ((val > 0) ? 1 : 0) << 7;
            put(b);
        } while (val != 0);
    }

    public byte[] toBytes() {
        // Copies only the _index written bytes, so spare capacity is dropped, and later writes do
        // not change the returned array.
        final byte[] bytes = new byte[_index];

        System.arraycopy(_buf, 0, bytes, 0, _index);

        return bytes;
    }
}
