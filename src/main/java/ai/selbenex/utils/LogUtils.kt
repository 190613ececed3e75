package ai.selbenex.utils

/**
 * Top-level mutable flag, true by default; any caller in the process can switch it.
 */
var jetpackMvvmLog = true
