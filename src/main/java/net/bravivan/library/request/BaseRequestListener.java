/*
 * Converts response text to T, then receives start, success or failure callbacks.
 */
package net.bravivan.library.request;

public interface BaseRequestListener<T> {
    T convert(String content);

    void onStart();

    void onSuccess(T data);

    void onFail(Throwable e);
}
