/*
 * Shared zero-argument callback that does nothing when invoked, for handlers that need no action.
 */
package ai.lorrenex.ui.bottomsheet

import kotlin.jvm.internal.Lambda

private object NoOpAction : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}
