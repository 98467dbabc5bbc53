// Stand-in for Play Core 1.x's RuntimeExecutionException (Play Core 1.x is not served here): what
// getResult throws for a task that failed.
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
