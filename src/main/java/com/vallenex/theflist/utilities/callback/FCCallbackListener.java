/*
 * A one-method callback that hands a single value of type T back to the caller.
 */
package com.vallenex.theflist.utilities.callback;

public interface FCCallbackListener<T> {
    void callback(T arg);
}
