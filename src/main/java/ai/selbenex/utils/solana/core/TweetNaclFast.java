package ai.selbenex.utils.solana.core;

import org.bouncycastle.math.ec.rfc8032.Ed25519;

/**
 * Ed25519 signatures in TweetNaCl's shape: a 64-byte secret key is the 32-byte seed followed by
 * the 32-byte public key. The curve work is BouncyCastle's RFC 8032 Ed25519.
 */
public class TweetNaclFast {

    public static final class Signature {
        public static final int publicKeyLength = 32;
        public static final int secretKeyLength = 64;
        public static final int seedLength = 32;
        public static final int signatureLength = 64;

        private final byte[] theirPublicKey;
        private final byte[] mySecretKey;

        public Signature(byte[] theirPublicKey, byte[] mySecretKey) {
            this.theirPublicKey = theirPublicKey;
            this.mySecretKey = mySecretKey;
        }

        /**
         * Returns the signed message: the 64-byte signature followed by the message itself. The
         * public half of the secret key is the one the signature is made for.
         */
        public byte[] sign(byte[] message) {
            if (message == null) return null;
            byte[] signedMessage = new byte[signatureLength + message.length];
            Ed25519.sign(mySecretKey, 0, mySecretKey, seedLength, message, 0, message.length, signedMessage, 0);
            System.arraycopy(message, 0, signedMessage, signatureLength, message.length);
            return signedMessage;
        }

        public static class KeyPair {
            private final byte[] publicKey;
            private final byte[] secretKey;

            public KeyPair() {
                publicKey = new byte[publicKeyLength];
                secretKey = new byte[secretKeyLength];
            }

            public byte[] getPublicKey() {
                return publicKey;
            }

            public byte[] getSecretKey() {
                return secretKey;
            }
        }

        /**
         * Takes a 64-byte secret key; the public key is its last 32 bytes.
         */
        public static KeyPair keyPair_fromSecretKey(byte[] secretKey) {
            KeyPair kp = new KeyPair();
            byte[] pk = kp.getPublicKey();
            byte[] sk = kp.getSecretKey();
            System.arraycopy(secretKey, 0, sk, 0, secretKeyLength);
            System.arraycopy(secretKey, seedLength, pk, 0, publicKeyLength);
            return kp;
        }

        /**
         * Derives the public key from a 32-byte seed; the secret key is seed then public key.
         */
        public static KeyPair keyPair_fromSeed(byte[] seed) {
            KeyPair kp = new KeyPair();
            byte[] pk = kp.getPublicKey();
            byte[] sk = kp.getSecretKey();
            Ed25519.generatePublicKey(seed, 0, pk, 0);
            System.arraycopy(seed, 0, sk, 0, seedLength);
            System.arraycopy(pk, 0, sk, seedLength, publicKeyLength);
            return kp;
        }
    }
}
