package unnamed

class CallerLocator {
  /** Looks up the stack frame relative to [TracedClassOne] in a fresh stack trace. */
  fun locateTracedClassOneCaller(): StackTraceElement {
    // A new Exception is created here so its stack trace starts at this call site.
    return callerOf(Exception(), TracedClassOne::class.java.simpleName)
  }

  /** Looks up the stack frame relative to [TracedClassTwo] in a fresh stack trace. */
  fun locateTracedClassTwoCaller(): StackTraceElement {
    return callerOf(Exception(), TracedClassTwo::class.java.simpleName)
  }
}
