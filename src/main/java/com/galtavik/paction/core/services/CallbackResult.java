/*
 * Generic async result callback: one success value or one exception.
 */
package com.galtavik.paction.core.services;

public interface CallbackResult<T> {

    void onSuccess(T result);

    void onFailure(Exception e);

}
