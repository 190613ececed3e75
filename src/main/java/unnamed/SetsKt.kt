package unnamed

/** Returns an empty read-only set. */
public inline fun <T> emptySetOf(): Set<T> {
  return emptySet()
}

public fun <T> linkedSetOf(vararg elements: T): MutableSet<T> = elements.toCollection(
    LinkedHashSet(hashCapacity(elements.size)),
)

/** Returns an empty set for no elements, a single-element set for one element, and the set itself otherwise. */
public inline fun <T> optimizeReadOnlySet(set: Set<T>): Set<T> {
  return when (set.size) {
    0 -> emptySetOf()
    // The sole element moves into a singleton set, dropping the reference to the original set.
    1 -> setOf(set.iterator().next())
    else -> set
  }
}

/** Returns a read-only set of the given elements, or an empty set when none are given. */
public inline fun <T> arraySetOf(vararg elements: T): Set<T> {
  return if (elements.size > 0) elements.toSet() else emptySetOf()
}
