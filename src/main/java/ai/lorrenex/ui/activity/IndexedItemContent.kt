/*
 * Maps a list index to the content type of the item at that index.
 */
package ai.lorrenex.ui.activity

class IndexedItemContent(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
