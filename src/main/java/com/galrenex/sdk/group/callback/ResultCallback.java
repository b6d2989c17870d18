/*
 * Callback whose success and failure handlers both receive a T value.
 */
package com.galrenex.sdk.group.callback;

@Deprecated
public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFail(T error);
}
