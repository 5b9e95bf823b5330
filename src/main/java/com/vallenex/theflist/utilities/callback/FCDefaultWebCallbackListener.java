/*
 * A one-method callback that receives a result of type T and an Exception together.
 */
package com.vallenex.theflist.utilities.callback;

public interface FCDefaultWebCallbackListener<T> {
    void callback(T result, Exception error);
}
