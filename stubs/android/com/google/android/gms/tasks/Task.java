// Stand-in for the Play services Task (not served by any registry): only the members this app calls.
// It is complete when made: successful with its result, or failed with none.
package com.google.android.gms.tasks;

public class Task<T> {

    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }
}
