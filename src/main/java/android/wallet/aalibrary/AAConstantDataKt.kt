package android.wallet.aalibrary

/**
 * Held as a 0x-prefixed hex address string, visible only inside this file.
 */
private const val ENTERPOINT_STR = "0x5FF137D4b0FDCD49DcA30c7CF57E578a026d2789"
