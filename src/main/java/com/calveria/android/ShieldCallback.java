/*
 * One device request ends in one of two calls: onSuccess with the result, or onFailure with the
 * reason.
 */
package com.calveria.android;

/**
 * Receives a device result, or the reason there is none.
 */
public interface ShieldCallback<T> {

    void onSuccess(T result);

    void onFailure(ShieldException e);
}
