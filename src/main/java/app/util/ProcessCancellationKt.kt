/*
 * Exception helpers: a name-based check up the class chain, and a throw-anything function.
 */
package app.util

// Walks the class hierarchy looking for IntelliJ's cancellation exception
fun Throwable.isProcessCanceled(): Boolean {
    var throwableClass: Class<*>? = javaClass
    do {
        if (throwableClass?.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException") {
            return true
        }
        throwableClass = throwableClass?.superclass
    } while (throwableClass != null)

    return false
}

/**
 * This never returns, and the declared type lets callers write throw rethrowUnchecked(e).
 */
fun rethrowUnchecked(e: Throwable): RuntimeException {
    throw e
}
