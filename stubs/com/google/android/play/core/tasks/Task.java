// Stand-in for Play Core 1.x's Task (Play Core 1.x is not served here): a task that is complete when
// it is made, so a listener runs as soon as it is added.
package com.google.android.play.core.tasks;

public class Task<ResultT> {

    private final ResultT result;
    private final Exception exception;

    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public ResultT getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
