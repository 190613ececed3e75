package unnamed

import java.security.SecureRandom

object RandomUtils {
    private val random: SecureRandom by lazy { SecureRandom() }

    /** The process-wide SecureRandom used for nonces, keys and entropy. */
    fun secureRandom(): SecureRandom = random
}
