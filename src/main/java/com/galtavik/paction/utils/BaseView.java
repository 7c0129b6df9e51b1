/*
 * Views receive their presenter through setPresenter, typed to a BasePresenter subtype.
 */
package com.galtavik.paction.utils;

public interface BaseView<P extends BasePresenter> {
    void setPresenter(P presenter);
}
