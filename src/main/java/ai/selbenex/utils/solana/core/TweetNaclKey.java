package ai.selbenex.utils.solana.core;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TweetNaclKey {


    /**
     * deriveKey Solana and Tweet Nacl private key
     * @param path derivation path, e.g. m/44'/501'/0'/0'
     * @param seed master seed
     * @return the derived 32-byte private key
     */
    public static byte[] deriveKey(String path, byte[] seed) {

        // Calculate keyHmac from secret key
        byte[] keyHmac = hMac512(seed, "ed25519 seed".getBytes());

        // Get key buffer and chain
        byte[] key = new byte[32];
        byte[] chain = new byte[32];
        // The left half becomes the key and the right half the chain code.
        System.arraycopy(keyHmac, 0, key, 0, 32);
        System.arraycopy(keyHmac, 32, chain, 0, 32);

        // Derivation from parts
        String[] pathParts = path.split("/");
        for (String part : pathParts) {
            // Skips the "m" root and any other part containing an m. An empty or non-numeric part
            // makes Integer.valueOf throw NumberFormatException.
            if (!part.contains("m")) {
                int segment;
                if (part.endsWith("'")) {
                    // The sum overflows to a negative int whose two's-complement bytes carry the
                    // hardened bit: 44' gives 0x8000002C, serialized as 80 00 00 2C.
                    segment = 0x80000000 + Integer.valueOf(part.substring(0, part.length() - 1));
                } else {
                    segment = Integer.valueOf(part);
                }

                // Create segment buffer
                byte[] segmentBuffer = new BigInteger(String.valueOf(segment)).toByteArray();

                // Create data buffer
                byte[] data = new byte[33 + segmentBuffer.length];
                // The layout is a zero byte, the 32-byte parent key, then the index bytes.
                data[0] = 0;
                System.arraycopy(key, 0, data, 1, 32);
                System.arraycopy(segmentBuffer, 0, data, 33, segmentBuffer.length);

                // Re-calculate keyHmac
                byte[] rehmac = hMac512(data, chain);

                // Get rekey
                byte[] rekey = new byte[32];
                byte[] rechain = new byte[32];
                System.arraycopy(rehmac, 0, rekey, 0, 32);
                System.arraycopy(rehmac, 32, rechain, 0, 32);

                // Assign to parent key and chain
                System.arraycopy(rekey, 0, key, 0, 32);
                System.arraycopy(rechain, 0, chain, 0, 32);
            }
        }
        //end for

        return key;
    }

    /**
     * Calculate keyHmac512
     *
     * @param key data to authenticate
     * @param chain HMAC key
     * @return the HMAC-SHA512 of the data, or null on failure
     */
    public static byte[] hMac512(byte[] key, byte[] chain) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(chain, "HmacSHA512");
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(signingKey);
            return mac.doFinal(key);
        } catch (Exception e) {
            // Callers get null, and deriveKey then throws NullPointerException on its next copy.
            e.printStackTrace();
            return null;
        }
    }

}
