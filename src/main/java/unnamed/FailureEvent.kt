/*
 * Describes a failed image request by its optional drawable, the request and the throwable.
 * Equality compares all three, and the hash starts at 0 for a null drawable and folds in each
 * later field as 31 * result + hash.
 */
package unnamed

import android.graphics.drawable.Drawable

public class FailureEvent(
    override val drawable: Drawable?,
    override val request: ImageRequest,
    public val throwable: Throwable,
) : Event() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is FailureEvent
                && drawable == other.drawable
                && request == other.request
                && throwable == other.throwable
    }

    override fun hashCode(): Int {
        var result = drawable?.hashCode() ?: 0
        result = (31 * result) + request.hashCode()
        result = (31 * result) + throwable.hashCode()
        return result
    }
}
