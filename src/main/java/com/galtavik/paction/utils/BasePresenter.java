/*
 * Presenter contract of paired subscribe and unsubscribe calls, defined by implementations.
 */
package com.galtavik.paction.utils;

public interface BasePresenter {
    void subscribe();
    void unsubscribe();
}
