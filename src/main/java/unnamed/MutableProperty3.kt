/*
 * Adds a setter taking two receivers and a new value.
 */
package unnamed

interface MutableProperty3<in D, in E, V> : Getter<D, E, V>,
  Property {
  val setter: Setter<D, E, V>

  interface Setter<in D, in E, in V> : SetterBase<V>,
    Function3<D, E, V, Unit>
}
