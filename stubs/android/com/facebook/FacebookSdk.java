// Stand-in for the Facebook SDK's FacebookSdk: the served facebook-core is built on the pre-AndroidX
// support library and needs an app id; the app only asks it for the application context.
package com.facebook;

import android.content.Context;

import com.galtavik.paction.MainApplication;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return MainApplication.getContext();
    }
}
