/*
 * Base item contract whose itemValue returns an empty string unless overridden.
 */
package ai.lorrenex.data.local

interface SaveItemInterface {
    fun itemValue(): Any? = ""
}
