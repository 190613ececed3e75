/*
 * Holds a list of owners together with a threshold integer.
 */
package ai.lorrenex.data.local

data class CorporateOwners(val owners: List<String>, val threshold: Int)
