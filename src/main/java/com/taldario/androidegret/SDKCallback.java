package com.taldario.androidegret;

/**
 * Result of a channel SDK call: a code and its data.
 */
public interface SDKCallback<T> {
    public void callback(int code, T data);
}
