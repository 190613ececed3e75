/*
 * Both data classes hand an instance of this type to their click lambda.
 */
package ai.lorrenex.data.local.stableitem

//判断当前某个属性是否为空，并返回条目名称
interface StableItemInterface {

    fun itemHintIsNull(): Boolean
    fun itemIconIsNull(): Boolean

    fun returnItemName(): String
}
