// Stand-in for the fingerprint library's base class (obfuscated fc): only its identify listener
// (fc.e), through which the sensor stand-in z40 reports results.
package unnamed

interface fc {
    interface e {
        /** The fingerprint matched. */
        fun a()

        /** Identification failed for good; [isDeviceLocked] tells whether the sensor locked. */
        fun b(isDeviceLocked: Boolean)

        /** Identification could not start: the sensor is locked. */
        fun c()

        /** No match; [availableTimes] attempts are left. */
        fun d(availableTimes: Int)
    }
}
