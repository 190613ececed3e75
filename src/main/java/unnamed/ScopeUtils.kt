package unnamed

import java.util.Collections

/** Scope lists for Google account credentials. */
object ScopeUtils {
    fun singletonList(scope: String): List<String> = Collections.singletonList(scope)
}
