/*
 * Reads little-endian values from a byte array, moving a cursor, _index, forward by the size of
 * each value, so successive calls consume the buffer in order. Most reads call checkAvailable
 * first and throw InsufficientBytesException before touching the array when too few bytes remain.
 * getString and getVariableUint build on get, getIntLE and getBytes, so they inherit those checks.
 */
package ai.lorrenex.data.solana;

import java.math.BigInteger;

public class SolanaByteReader implements SolanaType.Reader {
    private static final String TAG = "SolanaByteReader";
    private byte[] _buf;
    private int _index;

    public SolanaByteReader(byte[] buf) {
        _buf = buf;
        _index = 0;
    }

    /**
     * Starts reading at the given offset instead of 0.
     */
    public SolanaByteReader(byte[] buf, int index) {
        _buf = buf;
        _index = index;
    }

    private void checkAvailable(int bytesNeeded) throws SolanaType.InsufficientBytesException {
        if (_buf.length - _index < bytesNeeded) throw new SolanaType.InsufficientBytesException();
    }

    public byte get() throws SolanaType.InsufficientBytesException {
        checkAvailable(1);
        return _buf[_index++];
    }

    public byte[] getBytes(int count) throws SolanaType.InsufficientBytesException {
        checkAvailable(count);
        final byte[] rv = new byte[count];
        System.arraycopy(_buf, _index, rv, 0, count);
        _index += count;
        return rv;
    }

    public int getIntLE() throws SolanaType.InsufficientBytesException {
        checkAvailable(4);
        // Masking with 0xFF stops sign extension, so byte 0x80 becomes 128, not -128. Bytes 01 02
        // 00 00 give 0x0201, which is 513.
        int rv = (_buf[_index] & 0xFF);
        rv |= (_buf[_index + 1] & 0xFF) << 8;
        rv |= (_buf[_index + 2] & 0xFF) << 16;
        rv |= (_buf[_index + 3] & 0xFF) << 24;
        _index += 4;
        return rv;
    }

    public long getLongLE() throws SolanaType.InsufficientBytesException {
        checkAvailable(8);
        long rv = (_buf[_index] & 0xFFL);
        rv |= (_buf[_index + 1] & 0xFFL) << 8;
        rv |= (_buf[_index + 2] & 0xFFL) << 16;
        rv |= (_buf[_index + 3] & 0xFFL) << 24;
        rv |= (_buf[_index + 4] & 0xFFL) << 32;
        rv |= (_buf[_index + 5] & 0xFFL) << 40;
        rv |= (_buf[_index + 6] & 0xFFL) << 48;
        rv |= (_buf[_index + 7] & 0xFFL) << 56;
        _index += 8;
        return rv;
    }

    public int getUInt8LE() throws SolanaType.InsufficientBytesException {
        return _buf[_index++]&0xFF;
    }

    public String getString() throws SolanaType.InsufficientBytesException {
        // The length prefix has its sign bit cleared before getBytes checks it. The bytes are then
        // decoded with the platform default charset.
        final int strLen = getIntLE() & 0x7FFFFFFF;
        byte[] bytes = getBytes(strLen);
        return new String(bytes);
    }

    public BigInteger getUInt128LE() {
        byte[] b = new byte[16] ;
        // Bytes arrive low first and are stored from the end of the array, giving the big-endian
        // unsigned form that BigInteger(1, b) expects.
        for(int i=0 ;i< 16;i++){
            b[ 15 - i ] = _buf[_index];
            _index++;
        }
        return new BigInteger(1, b);
    }

    public long getVariableUint() throws SolanaType.InsufficientBytesException {
        byte val;
        byte shift = 0;
        long uint = 0;
        // Each byte carries seven value bits, lowest first, and its top bit marks that more bytes
        // follow. For example, bytes AC 02 give 44 + (2 << 7) = 300.
        do {
            val = get();
            uint |= ((long) (val & 0x7F)) << shift;
            shift += 7;
        } while ((val & 0x80) != 0);

        return uint;
    }
}
