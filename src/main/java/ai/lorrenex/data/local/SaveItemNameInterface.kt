/*
 * Makes itemValue return the plain name string supplied by itemName.
 */
package ai.lorrenex.data.local

interface SaveItemNameInterface : SaveItemInterface {
    fun itemName(): String

    override fun itemValue(): Any = itemName()
}
