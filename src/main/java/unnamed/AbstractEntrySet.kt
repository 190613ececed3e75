package unnamed

/**
 * Base for sets of map entries whose membership is decided by [containsEntry].
 */
abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : MapEntrySetBase<E>() {
    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean
    final override fun contains(element: E): Boolean = containsEntry(element)

    abstract override fun remove(element: E): Boolean
}
