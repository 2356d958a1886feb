// Stand-in for Google Play services' Task: an already finished operation holding either its
// result or the exception it failed with. Created through Tasks.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    // Returns the result, throws the stored exception if it is of the given type, otherwise wraps it.
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        // This wraps the failure in a plain RuntimeException. The library throws
        // RuntimeExecutionException, a subclass of it.
        throw new RuntimeException(exception);
    }
}
