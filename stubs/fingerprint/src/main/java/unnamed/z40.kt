// Stand-in for the fingerprint library's identify class (obfuscated z40, used as FingerprintIdentify):
// the device's fingerprint sensor. It reports no hardware unless a test sets hardwareEnabled and
// fingerprintRegistered, and a test puts a finger on the sensor with touch(matches).
package unnamed

import android.content.Context

open class z40(private val context: Context) {
    private var supportAndroidL = false
    private var initialized = false
    private var listener: fc.e? = null
    private var maxAvailableTimes = 0
    private var failures = 0

    /** Whether the old Android L fingerprint API may be used as well. */
    fun d(supportAndroidL: Boolean) {
        this.supportAndroidL = supportAndroidL
    }

    /** Initialises the sensor access. */
    fun b() {
        initialized = true
    }

    /** Whether fingerprint identification can run: hardware present and a fingerprint enrolled. */
    fun c(): Boolean = initialized && hardwareEnabled && fingerprintRegistered

    /**
     * Starts identifying, allowing [maxAvailableTimes] non-matching touches. Does nothing when
     * identification can't run; reports a locked device at once.
     */
    fun e(maxAvailableTimes: Int, listener: fc.e) {
        if (!c()) return
        this.maxAvailableTimes = maxAvailableTimes
        this.failures = 0
        if (deviceLocked) {
            listener.c()
            return
        }
        this.listener = listener
        identifying = this
    }

    /** Stops identifying; later touches are not reported. */
    fun a() {
        listener = null
        if (identifying === this) identifying = null
    }

    private fun onTouch(matches: Boolean) {
        val current = listener ?: return
        if (matches) {
            a()
            current.a()
            return
        }
        failures++
        if (failures >= maxAvailableTimes) {
            a()
            current.b(false)
        } else {
            current.d(maxAvailableTimes - failures)
        }
    }

    companion object {
        /** The device has a fingerprint sensor. */
        @JvmStatic
        var hardwareEnabled = false

        /** The user has enrolled at least one fingerprint. */
        @JvmStatic
        var fingerprintRegistered = false

        /** Too many failed attempts locked the sensor. */
        @JvmStatic
        var deviceLocked = false

        private var identifying: z40? = null

        /** A finger on the sensor: reported to the identification in progress, if any. */
        @JvmStatic
        fun touch(matches: Boolean) {
            identifying?.onTouch(matches)
        }
    }
}

/** The name callers use for [z40]. */
typealias FingerprintIdentify = z40
