/*
 * Non-instantiable holder of RxBinding click streams.
 */
package com.galtavik.paction.utils;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/** Helpers for detecting UI events using RxJava. */
public class Observables {
    private Observables() {
        throw new AssertionError("no new instances");
    }

    public static Observable<Object> debounceClicks(View view) {
        // Debounce emits a click only after one second passes with no further clicks, so a burst
        // of taps yields a single event one second after the last tap.
        return RxView.clicks(view).debounce(1, TimeUnit.SECONDS);
    }
}
