package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume

/**
 * Creates an intercepted coroutine with receiver type [R] and result type [T] without starting it.
 * The returned continuation resumes it and reports to [completion].
 */
public fun <R, T> (suspend R.() -> T).createInterceptedCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> =
    SafeContinuation(createCoroutineUnintercepted(receiver, completion).intercepted(), COROUTINE_SUSPENDED)

/**
 * Creates an intercepted coroutine without receiver and with result type [T] and starts it at once.
 */
public fun <T> (suspend  () -> T).startCoroutine(
    completion: Continuation<T>
) {
    createCoroutineUnintercepted(completion).intercepted().resume(Unit)
}

/**
 * Creates an intercepted coroutine with receiver type [R] and result type [T] and starts it at once.
 */
public fun <R, T> (suspend  R.() -> T).startCoroutine(
    receiver: R,
    completion: Continuation<T>
) {
    createCoroutineUnintercepted(receiver, completion).intercepted().resume(Unit)
}
