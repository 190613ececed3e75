/*
 * A collection of PayloadItem values that also allows access by index.
 */
package unnamed

public interface Payload : Collection<PayloadItem> {
    public operator fun get(index: Int): PayloadItem
}
